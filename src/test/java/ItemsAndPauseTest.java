/*
 * Drives level 1's item bar and pause menu with real key presses on the emulated phone, then
 * checks the game's fields and what it draws. Each test gets a fresh phone already inside level 1
 * from the @Before method. The helpers use and pause move a cursor until the index read back from
 * the canvas matches the target, so they work from wherever the cursor starts. Drawing is checked
 * by running a draw method on the event thread with a Recorder and searching the strings it
 * recorded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The items, their bar, and the pause menu of a level. */
public class ItemsAndPauseTest extends GameTest {
    /**
     * Key code that opens the item bar; use checks panelOpen right after sending it.
     */
    private static final int NINE = 57;
    @Before
    public void toLevel() throws Exception {
        this.p = Phone.start();
        this.p.toLevel();
    }

    /**
     * Returns the hero's live itemCounts array, so writing into the result changes the game's
     * counts directly, as the tests do to empty or fill a slot.
     */
    private int[] counts() throws Exception {
        return (int[]) Phone.field(this.p.hero(), "itemCounts");
    }

    /** Opens the item bar and uses the item in the given slot. */
    private void use(int slot) throws Exception {
        // The bar is opened only once the hero stands in state 2, so a key is not sent during
        // another action.
        Phone.waitFor("the hero to stand", () -> this.p.hero("state") == 2);
        this.p.key(NINE);
        assertTrue(this.p.flag("panelOpen"));
        // Moves only right until selectedSlot reaches the target, so it needs the bar to open at
        // or left of that slot; from slot 0, use(5) takes five RIGHT presses.
        while (Phone.intField(this.p.canvas, "selectedSlot") < slot) {
            this.p.key(Phone.RIGHT);
        }
        this.p.key(Phone.FIRE);
        assertFalse("using closes the bar", this.p.flag("panelOpen"));
    }

    /** Opens the pause menu and selects an entry. */
    private void pause(int entry) throws Exception {
        // YES opens the pause menu, which the canvas reports as dialogKind 1.
        this.p.key(Phone.YES);
        assertEquals(1, Phone.intField(this.p.canvas, "dialogKind"));
        // The entry index is listTop plus listCursor, so this still works after the list has
        // scrolled; moving up and then down reaches the entry from either side.
        while (Phone.intField(this.p.canvas, "listTop") + Phone.intField(this.p.canvas, "listCursor") > entry) {
            this.p.key(Phone.UP);
        }
        while (Phone.intField(this.p.canvas, "listTop") + Phone.intField(this.p.canvas, "listCursor") < entry) {
            this.p.key(Phone.DOWN);
        }
        this.p.key(Phone.FIRE);
    }

    @Test
    public void itemsArePickedUpAndUsedFromTheItemBar() throws Exception {
        // Builds a drop in the game's own class loader, 40 pixels ahead of the hero, with item
        // index 0 (the slot counts()[0] counts), and adds it to the coins vector so walking right
        // picks it up.
        Object drop = this.p.type("FrameInfo").getDeclaredConstructor().newInstance();
        Phone.setField(drop, "offsetX", (short) (this.p.hero("screenX") + 40));
        Phone.setField(drop, "offsetY", (short) 225);
        Phone.setField(drop, "index", (short) 0);
        ((Vector) this.p.get("coins")).addElement(drop);
        int healthPotions = counts()[0];
        this.p.press(Phone.RIGHT);
        Phone.waitFor("the pick-up", () -> counts()[0] == healthPotions + 1);
        this.p.release(Phone.RIGHT);
        assertTrue(((Vector) this.p.get("coins")).isEmpty());
        // Forces the pick-up notice on, so the next draw shows the item's name from
        // GameStrings.potionNames.
        this.p.set("coinShown", true);
        Recorder g = new Recorder();
        // serially runs the draw between two frames, so the recorder sees one whole frame.
        this.p.serially("drawGameScreen", g);
        String name = ((String[]) Phone.field(this.p.type("GameStrings"), "potionNames"))[0];
        assertTrue("the pick-up names the " + name + ": " + g.strings, g.drew(name));

        int potions = counts()[0];
        // Health 10 is below the maximum, so the potion's refill can be seen.
        this.p.setHero("health", 10);
        use(0);
        assertEquals("a potion refills", this.p.hero("maxHealth"), this.p.hero("health"));
        assertEquals(potions - 1, counts()[0]);

        int shields = counts()[5];
        use(5);
        assertEquals(shields - 1, counts()[5]);
        assertTrue("the effect starts", (Boolean) Phone.field(this.p.gameCanvas, "invincibleEffect"));
        // Moves the effect's tick counter close to its end, so the wait for it to clear by itself
        // stays short.
        this.p.set("invincibleEffectTicks", 190);
        Phone.waitFor("the effect to time out", () -> !(Boolean) Phone.field(this.p.gameCanvas, "invincibleEffect"));

        // Empties slot 7: using it must leave the count at 0, start no freeze effect and leave the
        // hero standing.
        counts()[7] = 0;
        use(7);
        assertEquals(0, counts()[7]);
        assertFalse("an empty slot does nothing", (Boolean) Phone.field(this.p.gameCanvas, "freezeEffect"));
        assertEquals(2, this.p.hero("state"));

        // Opening the bar and pressing nothing: it closes by itself, does not open the pause menu,
        // and inputMode returns to 0.
        this.p.key(NINE);
        assertTrue(this.p.flag("panelOpen"));
        Phone.waitFor("the bar to close by itself", () -> !this.p.flag("panelOpen"));
        assertFalse(this.p.flag("pauseMenu"));
        assertEquals(0, this.p.get("inputMode"));
    }

    @Test
    public void pauseMenuResumesSavesAndListsTheItems() throws Exception {
        // Entry 0 resumes: the dialog closes and the pauseMenu flag clears.
        pause(0);
        assertEquals(0, Phone.intField(this.p.canvas, "dialogKind"));
        assertFalse(this.p.flag("pauseMenu"));

        // A known screenX makes the save checkable: the first int of record 1 must read back as
        // 123.
        this.p.setHero("screenX", 123);
        pause(2);
        Phone.waitFor("the save", () -> this.p.screen() == 2);
        RecordStore rs = RecordStore.openRecordStore((String) this.p.get("saveName"), false);
        assertEquals(123, new java.io.DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(1))).readInt());
        rs.closeRecordStore();

        // With 12 potions the count is drawn one digit per cell from the right, so the recorder
        // sees "2" and then "1", the first of them in colour 15.
        counts()[0] = 12;
        pause(3);
        assertEquals("the item list", 2, Phone.intField(this.p.canvas, "dialogKind"));
        Recorder g = new Recorder();
        this.p.serially("drawGameScreen", g);
        int at = Collections.indexOfSubList(g.strings, Arrays.asList("2", "1"));
        assertTrue("12 is drawn a digit a cell, right to left: " + g.strings, at >= 0);
        assertEquals("in the list's colour for counts", 15, (int) g.colors.get(at));
        // FIRE on the item list goes back to the pause menu (kind 1), and NO then closes it.
        this.p.key(Phone.FIRE);
        assertEquals(1, Phone.intField(this.p.canvas, "dialogKind"));
        this.p.key(Phone.NO);
        assertEquals(0, Phone.intField(this.p.canvas, "dialogKind"));
        assertFalse(this.p.flag("pauseMenu"));
    }

    @Test
    public void pauseAndQuitToTheMenuThenResumeKeepsTheLevel() throws Exception {
        // Entry 1 asks to quit (screen 9). NO returns to the level; YES goes to the menu with
        // skipPending set, and choosing from the menu resumes with screenX still 150.
        this.p.setHero("screenX", 150);
        pause(1);
        assertEquals(9, this.p.screen());
        this.p.key(Phone.NO);
        assertEquals(2, this.p.screen());
        pause(1);
        this.p.key(Phone.YES);
        assertEquals(1, this.p.screen());
        assertTrue(this.p.flag("skipPending"));
        this.p.menuOpen();
        this.p.key(Phone.FIRE);
        this.p.waitScreen(2);
        assertFalse(this.p.flag("skipPending"));
        assertEquals("the level goes on where it was", 150, this.p.hero("screenX"));
    }

    @Test
    public void aManualOpensOnlyOnceEarnedAndShowsItsOwnText() throws Exception {
        // Each manual's text is found by its hint's prefix up to the first 't'.
        String[] hints = (String[]) Phone.field(this.p.type("GameStrings"), "secretManualHints");
        assertTrue("level 1 earns manual 1", this.p.flag("hasManual1"));
        pause(4);
        assertEquals(3, Phone.intField(this.p.canvas, "dialogKind"));
        // Moves the cursor to manual 2, which is not earned yet, so FIRE opens no help.
        this.p.key(Phone.DOWN);
        this.p.key(Phone.FIRE);
        this.p.frames(1);
        assertFalse("manual 2 is not earned yet", this.p.flag("helpOpen"));

        this.p.set("hasManual2", true);
        this.p.set("hasManual3", true);
        // Each key list moves on from where the cursor stopped for the previous manual: stay on 2,
        // down to 3, then up twice to 1. FIRE is pressed up to five times until help opens, and
        // helpKind must then match.
        int[][] keys = {{}, {Phone.DOWN}, {Phone.UP, Phone.UP}};
        int[] manuals = {2, 3, 1};
        for (int m = 0; m < manuals.length; m++) {
            for (int key : keys[m]) {
                this.p.key(key);
            }
            for (int i = 0; i < 5 && !this.p.flag("helpOpen"); i++) {
                this.p.key(Phone.FIRE);
            }
            assertTrue(this.p.flag("helpOpen"));
            assertEquals(manuals[m], this.p.get("helpKind"));
            Recorder g = new Recorder();
            this.p.serially("drawHud", g);
            String own = hints[manuals[m] - 1].substring(0, hints[manuals[m] - 1].indexOf('t'));
            assertTrue("manual " + manuals[m] + " shows " + own + " in " + g.strings, g.drew(own));
            this.p.frames(2);
        }
    }

    @Test
    public void pauseMenuGoesBackToTheMainMenuOrExits() throws Exception {
        // Entry 5 goes to the main menu (screen 1), and starting again re-enters the level. The
        // pause waits for both title-card fades to end, then entry 6 destroys the MIDlet.
        pause(5);
        assertEquals(1, this.p.screen());
        this.p.menuOpen();
        this.p.key(Phone.FIRE);
        this.p.waitScreen(2);
        Phone.waitFor("the title card to end", () -> !(Boolean) Phone.field(this.p.gameCanvas, "fadeIn") && !(Boolean) Phone.field(this.p.gameCanvas, "fadeOut"));
        pause(6);
        Phone.waitFor("the MIDlet to be destroyed", () -> !this.p.running());
    }
}
