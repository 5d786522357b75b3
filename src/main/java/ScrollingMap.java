/*
 * Draws a horizontally scrolling background from two copies of one map image at offsetX and
 * offsetX2, with a short vertical bob after a bounce flag is set. drawScrolling runs once per
 * frame: it loads the image on first use, draws both copies, advances the bob, wraps copies that
 * left the view, then scrolls from MainCanvas key flags and the hero's position, so each move
 * shows on the next call. The static fields are shared by every instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingMap {
    public static int minOffset = -20;
    public static int waveSpacing = 20;
    /**
     * Ranges from minOffset to 0: right scrolling decrements it and left scrolling increments it,
     * allowing 20 steps of stepSize 4, or 80 pixels.
     */
    public static int scrollState = 0;
    public static boolean bounceLeft = false;
    public static boolean bounceRight = false;
    /**
     * Advances every frame, bouncing or not, and wraps after five, so a bounce set mid-cycle plays
     * only the remaining entries.
     */
    public static int frameIndex= 0;
    public Image mapImage;
    public int offsetX = 0;
    public int offsetX2 = 176;
    private int baseY = 0;
    private int mapWidth;
    private int mapHeight;
    public int startX = -20;
    public int endX = -200;
    public int bumpDistance = 40;
    private int dirX = 0;
    private int moveMode = 4;
    public int stepSize = 4;
    private int yOffset = 0;
    private int[] bobOffsets;
    private int[] bobOffsetsAlt;
    public boolean movedLeft = false;
    public boolean movedRight = false;

    public ScrollingMap() {
        this.bobOffsets = new int[] {8, 4, -7, 7, 0};
        this.bobOffsetsAlt = new int[] {6, -1, -7, 7, 0};
    }

    public final void drawScrolling(Graphics g, int level, int heroState, int heroX) {
        if (this.mapImage == null) {
            try {
                this.mapImage = DrawUtil.loadPng("/map" + level);
                this.offsetX2 = this.mapImage.getWidth();
            } catch (Exception e) {
                System.out.println("initMap Error!!");
            }
        }

        this.mapWidth = this.mapImage.getWidth();
        this.mapHeight = this.mapImage.getHeight();
        if (MainCanvas.screenHeight == this.mapHeight) {
            // Equal heights give 0; otherwise a 204-pixel screen and a 200-pixel map give baseY
            // 24.
            this.baseY = MainCanvas.screenHeight - this.mapHeight >> 1;
        } else {
            this.baseY = MainCanvas.screenHeight - this.mapHeight + 20;
        }

        if (bounceLeft) {
            this.yOffset = this.bobOffsets[frameIndex];
        }

        // With both flags set, the alternate table wins. Both tables end in 0, so the map settles
        // back on baseY.
        if (bounceRight) {
            this.yOffset = this.bobOffsetsAlt[frameIndex];
        }

        g.setClip(this.offsetX, 0, this.mapWidth, MainCanvas.screenHeight);
        g.drawImage(this.mapImage, this.offsetX, this.baseY + this.yOffset, 0);
        g.setClip(this.offsetX2, 0, this.mapWidth, MainCanvas.screenHeight);
        g.drawImage(this.mapImage, this.offsetX2, this.baseY + this.yOffset, 0);

        ++frameIndex;
        if (frameIndex >= this.bobOffsets.length) {
            bounceLeft = false;
            bounceRight = false;
            frameIndex = 0;
        }

        // Mode 3 follows left scrolling (copies move right) and sends a copy at or past +mapWidth
        // to -mapWidth; mode 4 does the reverse for right scrolling.
        switch(this.moveMode) {
            case 3:
                if (this.offsetX2 >= this.mapWidth) {
                    this.offsetX2 = -this.mapWidth;
                }

                if (this.offsetX >= this.mapWidth) {
                    this.offsetX = -this.mapWidth;
                }
                break;
            case 4:
                if (this.offsetX <= -this.mapWidth) {
                    this.offsetX = this.mapWidth;
                }

                if (this.offsetX2 <= -this.mapWidth) {
                    this.offsetX2 = this.mapWidth;
                }
        }

        // With one copy exactly at 0, the other is moved to the side that the held direction will
        // reveal.
        if (this.offsetX == 0) {
            if (MainCanvas.leftHeld) {
                this.offsetX2 = -this.mapWidth;
            }

            if (MainCanvas.rightHeld) {
                this.offsetX2 = this.mapWidth;
            }
        }

        if (this.offsetX2 == 0) {
            if (MainCanvas.leftHeld) {
                this.offsetX = -this.mapWidth;
            }

            if (MainCanvas.rightHeld) {
                this.offsetX = this.mapWidth;
            }
        }

        // At the unscrolled position, the second copy sits to the right of the first.
        if (scrollState == 0) {
            this.offsetX2 = this.mapWidth;
        }

        // Scrolling happens only while heroX is within scrollEdge of the screen edge and
        // heroState is 1 or 13. Each step moves both copies by stepSize.
        if (MainCanvas.leftHeld && heroX <= MainCanvas.scrollEdge && scrollState < 0 && (heroState == 1 || heroState == 13)) {
            this.moveMode = 3;
            this.offsetX += this.stepSize;
            this.offsetX2 += this.stepSize;
            this.dirX += this.stepSize;
            ++scrollState;
            this.movedLeft = true;
        } else {
            this.movedLeft = false;
        }

        if (MainCanvas.rightHeld && heroX >= MainCanvas.screenWidth - MainCanvas.scrollEdge && scrollState > minOffset && (heroState == 1 || heroState == 13)) {
            this.moveMode = 4;
            this.offsetX -= this.stepSize;
            this.offsetX2 -= this.stepSize;
            this.dirX -= this.stepSize;
            scrollState--;
            this.movedRight = true;
        } else {
            this.movedRight = false;
        }

    }
}
