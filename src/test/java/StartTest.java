/*
 * Drives the game through the Phone harness from launch to the menu, the level and the pause, and
 * checks the screen number, flags and fields read from the running game after each step. Each test
 * starts a fresh phone in p, and some stop it and start another to try a second answer or screen
 * size. Screens seen here are 0 for the logo, -1 for the sound prompt, 15 for the intro, 16 for
 * the dialogue, 1 for the menu, 2 for a level and 17 for the pause.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The start: logo, sound prompt, intro and the master's dialogue; and the phone's own pause. */
public class StartTest extends GameTest {
    @Test
    public void opensOnTheLogoWhichMovesOnToTheSoundPrompt() throws Exception {
        this.p = Phone.start();
        assertEquals(0, this.p.screen());
        // Waits until the logo image is loaded or the screen has moved on, so the next assertion
        // can tell which of the two happened.
        Phone.waitFor("the logo", () -> this.p.get("logoImage1") != null || this.p.screen() != 0);
        assertEquals("the logo is drawn on screen 0", 0, this.p.screen());
        this.p.waitScreen(-1);
        assertEquals("the logo is let go", null, this.p.get("logoImage1"));
    }

    @Test
    public void soundPromptYesTurnsTheMusicOnAndNoLeavesItOff() throws Exception {
        this.p = Phone.start();
        this.p.waitScreen(-1);
        this.p.key(Phone.YES);
        assertEquals(15, this.p.screen());
        assertTrue(this.p.flag("musicOn"));
        // Stops the first phone before starting the second, so the NO answer is given to a fresh
        // sound prompt.
        this.p.stop();

        this.p = Phone.start();
        this.p.waitScreen(-1);
        this.p.key(Phone.NO);
        assertEquals(15, this.p.screen());
        assertFalse(this.p.flag("musicOn"));
    }

    @Test
    public void aKeySkipsTheCartoonTheNextEndsItAndTheDialoguePagesToTheMenu() throws Exception {
        this.p = Phone.start();
        this.p.waitScreen(-1);
        this.p.key(Phone.NO);
        Object splash = this.p.get("splash");
        // Splash states 1 to 5 are the cartoon, and 7 is the story text; one FIRE jumps to 7 while
        // the screen stays 15.
        Phone.waitFor("the cartoon to start", () -> Phone.intField(splash, "state") >= 1);
        assertTrue("still in the cartoon", Phone.intField(splash, "state") < 6);
        this.p.key(Phone.FIRE);
        Phone.waitFor("the story text", () -> Phone.intField(splash, "state") == 7);
        assertEquals(15, this.p.screen());
        this.p.key(Phone.FIRE);
        this.p.waitScreen(16);

        String[] lines = (String[]) Phone.field(this.p.type("GameStrings"), "introDialogue");
        int keys = 0;
        int lastLine = 0;
        // menuItemIndex holds the shown dialogue line, and the highest one seen must reach the
        // last line. The final FIRE leaves screen 16, so at least lines.length keys are pressed.
        while (this.p.screen() == 16) {
            lastLine = Math.max(lastLine, Phone.intField(this.p.canvas, "menuItemIndex"));
            this.p.key(Phone.FIRE);
            keys++;
        }
        assertEquals(1, this.p.screen());
        assertEquals("every line of the dialogue is shown", lines.length - 1, lastLine);
        assertTrue(keys >= lines.length);
        assertEquals(1, ((byte[]) this.p.get("menuCounters"))[0]);
    }

    @Test
    public void onANarrowScreenTheCartoonCentresItsPictureAndRegionsPastAnImageAreSkipped() throws Exception {
        this.p = Phone.start(176, 208);
        Object cartoon = this.p.type("Animation").getConstructor(int.class, String.class).newInstance(1, null);
        Phone.setField(cartoon, "state", 1);
        Phone.setField(cartoon, "timer", 1);
        Recorder g = new Recorder();
        Phone.call(cartoon, "draw", g);
        // The picture's x is (176 - 240) / 2 = -32; the y of -32 is taken as the game gives it.
        assertTrue("the 240 wide picture at (176 - 240) / 2: " + g.regions, g.regions.contains(Arrays.asList(0, 0, 240, 320, -32, -32)));

        int drawn = g.regions.size();
        Object picture = ((Object[]) Phone.field(cartoon, "images"))[1];
        // A region starting at x 10 and 240 wide would end at 250, past the 240 wide picture, so
        // no region is recorded.
        Phone.call(this.p.type("DrawUtil"), "drawClippedRegion", g, picture, 10, 0, 240, 320, 0, 0, 0, false);
        assertEquals("a region from x 10 runs past the picture", drawn, g.regions.size());
    }

    @Test
    public void thePhonesPauseShowsThePauseScreenAndAKeyReturns() throws Exception {
        this.p = Phone.start();
        this.p.toLevel();
        // Two routes into the pause are tried: hideNotify on the canvas here, and the MIDlet's
        // pauseApp below; frames(2) lets the pause screen run before the key.
        this.p.serially("hideNotify");
        assertEquals(17, this.p.screen());
        this.p.frames(2);
        this.p.key(Phone.NO);
        assertEquals("back in the level", 2, this.p.screen());
        this.p.stop();

        this.p = Phone.start();
        this.p.toMenu();
        org.microemu.MIDletBridge.getMIDletAccess(this.p.midlet).pauseApp();
        assertEquals(17, this.p.screen());
        this.p.frames(2);
        this.p.key(Phone.FIRE);
        assertEquals("back on the menu", 1, this.p.screen());
    }

    @Test
    public void mapKeyCodeRemapsOnlyOnTheSnappedLayouts() throws Exception {
        this.p = Phone.start(240, 320);
        Class<?> main = this.p.type("MainCanvas");
        // Pairs of raw key code and expected game key on the full layout; for example -6 gives 6
        // and 22 gives 6, while 53 passes through unchanged.
        int[][] plain = {{-1, 1}, {-2, 2}, {-5, 5}, {-6, 6}, {-7, 7}, {10, 6}, {22, 6}, {11, 7}, {21, 7}, {20, 5}, {53, 53}};
        for (int[] k : plain) {
            assertEquals("key " + k[0], k[1], Phone.call(main, "mapKeyCode", k[0]));
        }
        this.p.stop();

        // 240x190 snaps the height to 204, and there -2 becomes 3, -5 becomes 4 and -6 becomes 2.
        this.p = Phone.start(240, 190);
        main = this.p.type("MainCanvas");
        assertEquals(204, Phone.intField(main, "screenHeight"));
        int[][] snapped = {{-1, 1}, {-2, 3}, {-5, 4}, {-6, 2}, {-3, 3}, {21, 7}, {20, 5}};
        for (int[] k : snapped) {
            assertEquals("key " + k[0], k[1], Phone.call(main, "mapKeyCode", k[0]));
        }
    }

    @Test
    public void theScreenIsClampedAndItsHeightSnappedToTheLayouts() throws Exception {
        // Rows are the requested width and height, then the expected width and height; 300x400 is
        // clamped to 240x320, and 176x180 snaps to 176x208.
        int[][] sizes = {{300, 400, 240, 320}, {176, 180, 176, 208}, {240, 179, 240, 205}, {240, 140, 240, 149}, {128, 144, 128, 160}, {240, 100, 240, 116}};
        for (int[] size : sizes) {
            this.p = Phone.start(size[0], size[1]);
            Class<?> main = this.p.type("MainCanvas");
            assertEquals(size[0] + "x" + size[1], size[2], Phone.intField(main, "screenWidth"));
            assertEquals(size[0] + "x" + size[1], size[3], Phone.intField(main, "screenHeight"));
            this.p.stop();
        }
        // Every phone was already stopped in the loop, so p is cleared.
        this.p = null;
    }

    @Test
    public void theServiceCodesAreSplitFromSmsTxt() throws Exception {
        this.p = Phone.start();
        assertNotNull(this.p.get("codeArray"));
        assertEquals("SERVICE-ID", this.p.get("premiumCode"));
        assertEquals("10660000", this.p.get("shortCode"));
    }
}
