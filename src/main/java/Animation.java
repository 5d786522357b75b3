/*
 * Parses a binary animation resource of big-endian shorts into sprite-sheet part rectangles,
 * frames of positioned parts and frame sequences, then plays an intro cartoon as a state machine
 * driven by repeated draw calls. The constructor loads images and bytes by type, then walks the
 * byte array with the shared readPos cursor in one fixed order, so every section must appear in
 * the file in exactly that order. draw uses timer as a throttle: it counts up on each call and
 * only acts on reaching 2, and each state sets a negative timer to hold its picture longer.
 * release drops the loaded arrays.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
    /*
     * Animation type codes:
     *   1 - Intro cartoon (images[0..4] plus the role image)
     *   3 - Frame data loaded from the given path
     */
    private Image[] images = null;
    /**
     * Raw resource bytes, consumed from readPos by readShort and set to null once parsing ends.
     */
    private byte[] data = null;
    public int state = 0;
    /**
     * Byte cursor into data, advanced by 2 per readShort; nothing in this class resets it, so one
     * instance parses one file once.
     */
    private int readPos = 0;
    public boolean done = false;
    /**
     * Draw throttle; after a state sets timer to t, its next step happens on the (2 - t)th later
     * call, e.g. -2 gives 4 calls and -10 gives 12.
     */
    private int timer;
    private int delay = 0;
    /**
     * Pixel offset of the story text, grown by 2 on each drawn frame in state 7.
     */
    public int scroll = 0;
    private String[] lines;
    public int[][] partRects;   // [partIndex][x, y, w, h] sprite sheet regions
    public FrameInfo[] frameInfos;   // Frame header info
    public int[][][] frames;    // Frame part data [frameIndex][quadIndex][srcPart, dx, dy, ...]
    private int[][] sequence;   // Animation sequence indices
    private int centerX;        // Centered drawing position
    /**
     * Index into sequence 0 during state 1, running 0, 1, 2 before the state advances.
     */
    private byte step;          // Current animation step counter

    /**
     * Type 1 loads cartoon0.s plus six images; type 3 loads only the bytes at path; any other type
     * leaves data null before parsing begins.
     */
    public Animation(int type, String path) {
        switch (type) {
            case 1: {
                images = new Image[6];
                frameInfos = new FrameInfo[1];
                sequence = new int[1][4];
                try {
                    data = readResource("/cartoon0.s");
                    // Slot 5 holds the role image drawn over the cartoon in state 1; slots 0 to 4
                    // come from the numbered cartoon files, with slot 0 used as the sprite sheet.
                    images[5] = DrawUtil.loadPng("/cartoon_role");
                    for (int i = 0; i < 5; i++) {
                        images[i] = DrawUtil.loadPng(new StringBuffer("/cartoon").append(i).toString());
                    }
                } catch (Exception e) {
                    System.out.println("导入动画有错误!");
                }
                if (images[1] == null) {
                    System.out.println("图片根本就是空的");
                }
                // Subtraction binds before the shift, so this is (screenWidth - width) / 2; e.g. a
                // 240-wide screen and a 176-wide image give 32.
                centerX = MainCanvas.screenWidth - images[1].getWidth() >> 1;
                break;
            }
            case 3:
                images = new Image[1];
                frameInfos = new FrameInfo[1];
                try {
                    data = readResource(path);
                } catch (Exception e) {
                }
                break;
        }
        /*
         * Data file format (.s), all values big-endian shorts:
         *   Header: 10 groups of 20 shorts (skipped)
         *   Sprite sheet rects: [count] then [x, y, w, h] per part
         *   Frames: [count] then per frame:
         *     [part_count] [4 header values] [4 skipped values]
         *     then 4 values per part: [srcPart, dx, dy, ...]
         *   Sequences: [count] then per sequence [length] [frame indices...]
         */
        for (int i = 0; i < 10; i++) {
            // Skips a 400-byte header (10 groups of 20 shorts) whose values this class never
            // stores.
            for (int j = 0; j < 20; j++) {
                readShort(data);
            }
        }

        // Read sprite sheet part rectangles
        short partCount = readShort(data);
        // A count of 0 gives an empty array; since readShort is signed, a count above 32767 reads
        // as negative and throws NegativeArraySizeException.
        partRects = new int[partCount][4];
        for (int i = 0; i < partCount; i++) {
            partRects[i][0] = readShort(data); // x in sprite sheet
            partRects[i][1] = readShort(data); // y in sprite sheet
            partRects[i][2] = readShort(data); // width
            partRects[i][3] = readShort(data); // height
        }

        // Read animation frames
        short frameCount = readShort(data);
        frames = new int[frameCount][][];
        frameInfos = new FrameInfo[frameCount];
        for (int i = 0; i < frameCount; i++) {
            // Each frame record is 1 + 8 + 4 × parts shorts long; the part count sizes the quad
            // array before the header values are read.
            frames[i] = new int[readShort(data)][4]; // [partCount] quads per frame
            frameInfos[i] = new FrameInfo();
            frameInfos[i].offsetX = readShort(data);
            frameInfos[i].offsetY = readShort(data);
            frameInfos[i].width = readShort(data);
            frameInfos[i].height = readShort(data);
            // These four header shorts are read only to keep the cursor aligned with the quad list
            // that follows.
            readShort(data);
            readShort(data);
            readShort(data);
            readShort(data);
            // Read quads: [srcPartIndex, dx, dy, ...] per part
            for (int j = 0; j < frames[i].length; j++) {
                frames[i][j][0] = readShort(data);
                frames[i][j][1] = readShort(data);
                frames[i][j][2] = readShort(data);
                frames[i][j][3] = readShort(data);
            }
        }

        // Read animation sequences
        sequence = new int[readShort(data)][];
        for (int i = 0; i < sequence.length; i++) {
            sequence[i] = new int[readShort(data)];
            for (int j = 0; j < sequence[i].length; j++) {
                sequence[i][j] = readShort(data);
            }
        }
        // readPos is left at the end of the data, so the bytes are not parsed again.
        data = null;
    }

    /**
     * Call once per canvas frame; every call advances timer, and only a call where it reaches 2
     * draws anything and moves the state on.
     */
    public final void draw(Graphics g) {
        timer++;
        if (timer < 2) return;
        timer = 0;
        switch (state) {
            case 0:
                // Clear to black
                g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                state++;
                // Holds the black screen for four calls before state 1 begins.
                timer = -2;
                break;
            case 1: {
                // Draw the background cartoon image
                DrawUtil.drawClippedRegion(g, images[1], 0, 0, images[1].getWidth(), images[1].getHeight(), centerX, centerX, 0, true);

                // Draw the current frame of sequence 0 from the sprite sheet
                int drawX = 120;
                int drawY = 110;
                int numParts = frames[sequence[0][this.step]].length;
                for (int i = 0; i < numParts; i++) {
                    int frameIdx = frames[sequence[0][this.step]][i][0];
                    int offX = frames[sequence[0][this.step]][i][1];
                    int offY = frames[sequence[0][this.step]][i][2];
                    // The quad's first value indexes a part rectangle in images[0]; that
                    // rectangle's width and height set both the clip and the copied region.
                    int srcX = partRects[frameIdx][0];
                    int srcY = partRects[frameIdx][1];
                    // Clipping to the destination box keeps the copy from spilling past the part's
                    // own rectangle.
                    g.setClip(offX + drawX, offY + drawY, partRects[frameIdx][2], partRects[frameIdx][3]);
                    DrawUtil.drawClippedRegion(g, images[0], srcX, srcY, partRects[frameIdx][2], partRects[frameIdx][3], offX + drawX, offY + drawY, 0, true);
                }

                // Draw the role image at an offset that moves with each step
                DrawUtil.drawClippedRegion(g, images[5], 0, 0,
                        images[5].getWidth(), images[5].getHeight(),
                        -20 + this.step * 10,
                        MainCanvas.screenHeight - 125 - this.step * 10,
                        0, true);
                this.step++;
                // Three steps show sequence frames 0 to 2 with the role image at x -20, -10, 0 and
                // rising 10 px per step; a 12-call pause then precedes state 2.
                if (this.step >= 3) {
                    state++;
                    this.step = 0;
                    timer = -10;
                } else {
                    // Three calls between steps.
                    timer = -1;
                }
                break;
            }
            case 2:
                // Show cartoon image 2
                g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                g.drawImage(images[2], centerX, centerX, 0);
                state++;
                // Holds for five calls; state 4 uses -2 for four.
                timer = -3;
                break;
            case 3:
                // Show cartoon image 3
                g.drawImage(images[3], centerX, centerX, 0);
                state++;
                timer = -3;
                break;
            case 4:
                // Show cartoon image 4
                g.drawImage(images[4], centerX, centerX, 0);
                state++;
                timer = -2;
                break;
            case 5:
                // White flash
                g.setColor(-1);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                state++;
                timer = -3;
                break;
            case 6:
                // Black screen, prepare story intro text
                g.setColor(0);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                state++;
                // A timer of 1 lets the very next call draw, so scrolling starts without a pause.
                timer = 1;
                scroll = 0;
                // Wrap width leaves a lineHeight margin on each side, matching the x of lineHeight
                // used when the lines are drawn.
                lines = DrawUtil.wrapText(GameStrings.storyIntro, MainCanvas.screenWidth - (MainCanvas.lineHeight << 1));
                break;
            case 7:
                // Scrolling text
                g.setColor(0);
                g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                if (state > 6) {
                    scroll += 2;
                    // Multiplication binds before the shift, so the reset point is twice the text
                    // height; e.g. 10 lines at 16 px restart the scroll at 320 px.
                    if (scroll > lines.length * MainCanvas.lineHeight << 1) {
                        scroll = 0;
                    }
                    // A six-line window centred vertically; lines outside it are still drawn but
                    // cut off by the clip.
                    g.setClip(
                        MainCanvas.lineHeight,
                        (MainCanvas.screenHeight >> 1) - MainCanvas.lineHeight * 3,
                        MainCanvas.screenWidth,
                        MainCanvas.lineHeight * 6);
                    for (int i = 0; i < lines.length; i++) {
                        // Line i starts just below the window (top plus 6 + i lines) and rises 2
                        // px per drawn frame as scroll grows.
                        DrawUtil.drawShadowText(g, lines[i],
                            MainCanvas.lineHeight,
                            ((MainCanvas.screenHeight >> 1) - MainCanvas.lineHeight * 3)
                                + MainCanvas.lineHeight * i
                                + MainCanvas.lineHeight * 6 - scroll,
                            5777432, 6834689, 16106496);
                    }
                }
                break;
        }
    }

    /**
     * Reads the resource twice: a first pass counts bytes because the stream length is not known,
     * then a reopened stream fills an array of exactly that size. A missing resource makes
     * getResourceAsStream return null, and the resulting exception is caught, so null is returned.
     */
    private static byte[] readResource(String path) {
        int count = 0;
        byte[] result = null;
        try {
            InputStream stream = "".getClass().getResourceAsStream(path);
            while (stream.read() != -1) {
                count++;
            }
            stream.close();
            stream = "".getClass().getResourceAsStream(path);
            result = new byte[count];
            new DataInputStream(stream).readFully(result);
            stream.close();
            return result;
        } catch (Exception e) {
            System.out.println(new StringBuffer("Error=").append(path).toString());
            e.printStackTrace();
        }
        return result;
    }

    private short readShort(byte[] d) {
        if (d == null) {
            System.out.println("数据错误，为空");
        }
        // Big-endian, sign-extended to short: bytes 0x01 0x2C give 300 and 0xFF 0xFE give -2;
        // reading past the end throws ArrayIndexOutOfBoundsException.
        short val = (short)((d[readPos] & 0xFF) << 8 | (d[readPos + 1] & 0xFF));
        readPos += 2;
        return val;
    }

    /**
     * draw reads these arrays, so it must not run after this call.
     */
    public final void release() {
        images = null;
        data = null;
        partRects = null;
        frameInfos = null;
        frames = null;
        sequence = null;
    }
}
