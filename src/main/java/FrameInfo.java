/**
 * Frame header values read from animation data.
 */
public final class FrameInfo {
    short index;
    short offsetX;
    short offsetY;
    short width;
    short height;
}
