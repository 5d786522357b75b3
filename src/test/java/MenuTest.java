/*
 * Checks the main menu and the pages it opens, each test on a fresh phone. choose returns to the
 * menu if needed, moves down until menuSelect equals the entry, and presses FIRE. Entry 2 opens
 * help (screen 4), 3 about (screen 5), 4 settings (screen 13), 5 exits, 6 asks the phone to open a
 * site and exits; entry 0 goes to the paywall (screen 119) while unpaid.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The main menu and the pages it opens. */
public class MenuTest extends GameTest {
    @Before
    public void start() throws Exception {
        this.p = Phone.start();
    }

    /**
     * Moves only down, so reaching an entry above the cursor relies on the list wrapping.
     */
    private void choose(int entry) throws Exception {
        if (this.p.screen() != 1) {
            this.p.toMenu();
        }
        while (Phone.intField(this.p.canvas, "menuSelect") != entry) {
            this.p.key(Phone.DOWN);
        }
        this.p.key(Phone.FIRE);
    }

    @Test
    public void upAndDownMoveTheChoiceAndWrap() throws Exception {
        this.p.toMenu();
        assertEquals(0, this.p.get("menuSelect"));
        this.p.key(Phone.UP);
        // From entry 0, UP wraps to entry 6.
        assertEquals("up from the first wraps to the last entry but resume", 6, this.p.get("menuSelect"));
        this.p.key(Phone.DOWN);
        assertEquals(0, this.p.get("menuSelect"));
        this.p.key(Phone.DOWN);
        assertEquals(1, this.p.get("menuSelect"));
    }

    @Test
    public void aSelectWhileTheBarsAreOpeningIsIgnored() throws Exception {
        // While menuSlideY is above 20 the bars are still opening and FIRE is ignored; once they
        // are open, FIRE goes to the paywall (screen 119).
        this.p.toMenuOpening();
        assertTrue(Phone.intField(this.p.canvas, "menuSlideY") > 20);
        this.p.key(Phone.FIRE);
        assertEquals(1, this.p.screen());
        this.p.menuOpen();
        this.p.key(Phone.FIRE);
        assertEquals(119, this.p.screen());
    }

    @Test
    public void helpScrollsAndWrapsAndBackReturns() throws Exception {
        choose(2);
        assertEquals(4, this.p.screen());
        this.p.key(Phone.DOWN);
        assertEquals(1, this.p.get("helpScroll"));
        this.p.key(Phone.UP);
        this.p.key(Phone.UP);
        // helpScroll runs from 0 to 12 and wraps both ways: UP from 0 gives 12, DOWN from 12 gives
        // 0.
        Phone.waitFor("the scroll to wrap to the last line", () -> Phone.intField(this.p.canvas, "helpScroll") == 12);
        this.p.key(Phone.DOWN);
        Phone.waitFor("the scroll to wrap to the first line", () -> Phone.intField(this.p.canvas, "helpScroll") == 0);
        this.p.key(Phone.NO);
        assertEquals(1, this.p.screen());
    }

    @Test
    public void aboutReturnsAndSettingsTurnTheMusicOnAndOff() throws Exception {
        choose(3);
        assertEquals(5, this.p.screen());
        this.p.frames(1);
        this.p.key(Phone.NO);
        assertEquals(1, this.p.screen());

        choose(4);
        assertEquals(13, this.p.screen());
        // In settings, UP turns the music on and DOWN turns it off.
        this.p.key(Phone.UP);
        assertTrue(this.p.flag("musicOn"));
        this.p.key(Phone.DOWN);
        assertFalse(this.p.flag("musicOn"));
        this.p.key(Phone.NO);
        assertEquals(1, this.p.screen());
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        choose(5);
        Phone.waitFor("the MIDlet to be destroyed", () -> !this.p.running());
    }

    @Test
    public void moreGamesAsksThePhoneToOpenTheSiteThenExits() throws Exception {
        final List<String> asked = new ArrayList<>();
        // The emulator's message listener collects reported texts; the test waits for one holding
        // the site address, then for the MIDlet to end.
        org.microemu.app.ui.Message.addListener((level, title, text, thrown) -> asked.add(text));
        choose(6);
        Phone.waitFor("the site request", () -> asked.stream().anyMatch(m -> m.contains("http://wap.portal.example/")));
        Phone.waitFor("the MIDlet to be destroyed", () -> !this.p.running());
    }
}
