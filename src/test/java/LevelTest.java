/*
 * Plays level scenarios on the emulated phone: the autosave and its record layout, scrolling to
 * waves, fights, story dialogs, the end of a level and of the game, and the hero's deaths. Tests
 * place the game by writing fields directly, for example a wave mark on ScrollingMap or an enemy's
 * position and speed, and then wait for the game loop to react. The Twos random fixes the wave
 * size and the drops, and seen marks dialogs as already shown so they do not block a scenario.
 * Paywalls are passed by pressing YES unpaid and then paid.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** A level: its start, the play, the story dialogs, its end and the hero's death. */
public class LevelTest extends GameTest {
    /** Every draw of the game's random is 2: two enemies a wave, and every dead enemy drops item 2. */
    static final class Twos extends Random {
        /**
         * Only the no-argument nextInt is overridden; the class comment's claims rest on the game
         * drawing through it.
         */
        public int nextInt() {
            return 2;
        }
    }

    @Before
    public void start() throws Exception {
        this.p = Phone.start();
    }

    /**
     * Enemies are the sprites with npcType below 10; props such as the breakable type 11 are left
     * out.
     */
    private Object[] enemies() throws Exception {
        Vector found = new Vector();
        for (Object npc : this.p.sprites()) {
            if (Phone.intField(npc, "npcType") < 10) {
                found.add(npc);
            }
        }
        return found.toArray();
    }

    /** Puts the game at a wave mark, where the wave spawns at once, and holds its enemies still. */
    private Object[] waveAt(int mark) throws Exception {
        // Setting minOffset and scrollState to the same mark places the map at that wave. Speed 0
        // keeps the enemies where a test puts them.
        this.p.setMap("minOffset", mark);
        this.p.setMap("scrollState", mark);
        Phone.waitFor("the wave", () -> enemies().length > 0);
        for (Object npc : enemies()) {
            Phone.setField(npc, "speed", 0);
        }
        return enemies();
    }

    /** Stands the hero in the walking band with a still enemy just to his right. */
    private Object faceToFace(Object enemy) throws Exception {
        // Same posY and 25 pixels apart puts the enemy within reach on the hero's right.
        this.p.setHero("screenX", 100);
        this.p.setHero("screenY", 260);
        Phone.setField(enemy, "posX", 125);
        Phone.setField(enemy, "posY", 260);
        return enemy;
    }

    /** Attacks the enemy, face to face, until done: a blow that the enemy lands may push the hero off. */
    private void attackUntil(Object enemy, String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Up to 40 rounds of placing, FIRE and six frames. Placing is repeated every round because
        // a blow the enemy lands can move the hero.
        for (int i = 0; i < 40 && !done.call(); i++) {
            faceToFace(enemy);
            this.p.key(Phone.FIRE);
            this.p.frames(6);
        }
        assertTrue(what, done.call());
    }

    /**
     * Presses FIRE while the dialog shows and returns the highest menuItemIndex seen, the last
     * line's index: 2 for a three-line dialog.
     */
    private int pageThrough() throws Exception {
        int lastLine = 0;
        while (this.p.flag("showMenu")) {
            lastLine = Math.max(lastLine, Phone.intField(this.p.canvas, "menuItemIndex"));
            this.p.key(Phone.FIRE);
        }
        return lastLine;
    }

    /** On the in-game paywall: yes unpaid stays there; yes paid goes back to play. */
    private void payOnThePaywall() throws Exception {
        // After YES unpaid the game is still off play five frames later; YES once paid must return
        // to play.
        this.p.frames(2);
        this.p.key(Phone.YES);
        this.p.frames(5);
        assertFalse("unpaid stays on the paywall", this.p.flag("inGame"));
        this.p.paid(true);
        this.p.key(Phone.YES);
        Phone.waitFor("play to go on", () -> this.p.flag("inGame"));
    }

    /**
     * Setting a dialog's menuCounters entry to 1 marks it as shown, so it does not open during the
     * scenario.
     */
    private void seen(int... dialogs) throws Exception {
        byte[] counters = (byte[]) this.p.get("menuCounters");
        for (int d : dialogs) {
            counters[d] = 1;
        }
    }

    @Test
    public void theTitleCardThenTheAutosaveWithItsNotice() throws Exception {
        // Paid route: FIRE reaches the paywall, the first YES sends one message (roleCount 1), the
        // second YES enters the level on screen 2.
        this.p.toMenu();
        this.p.paid(true);
        this.p.key(Phone.FIRE);
        this.p.key(Phone.YES);
        Phone.waitFor("the first message", () -> Phone.intField(this.p.canvas, "roleCount") == 1);
        this.p.key(Phone.YES);
        this.p.waitScreen(2);
        Phone.waitFor("the title card", () -> (Boolean) Phone.field(this.p.gameCanvas, "fadeIn"));
        Phone.waitFor("the autosave", () -> this.p.flag("saved"));

        RecordStore rs = RecordStore.openRecordStore((String) this.p.get("saveName"), false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        // Record 1 holds nine ints: the hero's position, health, energy and combo, the map's
        // scrollState and minOffset, then the two levelView offsets. The -20 placeholder is
        // overwritten before the check. Five bytes and one int per item count follow, with nothing
        // after.
        int[] expected = {this.p.hero("screenX"), this.p.hero("screenY"), this.p.hero("health"), this.p.hero("energy"), this.p.hero("combo"),
            this.p.map("scrollState"), this.p.map("minOffset"), -20, 0};
        expected[7] = Phone.intField(this.p.get("levelView"), "offsetX");
        expected[8] = Phone.intField(this.p.get("levelView"), "offsetX2");
        for (int v : expected) {
            assertEquals(v, in.readInt());
        }
        int[] bytes = {this.p.hero("level"), this.p.hero("lives"), Phone.intField(this.p.canvas, "stageNo"), Phone.intField(this.p.canvas, "lives"), 1};
        for (int v : bytes) {
            assertEquals(v, in.readByte());
        }
        for (int count : (int[]) Phone.field(this.p.hero(), "itemCounts")) {
            assertEquals(count, in.readInt());
        }
        assertEquals(0, in.available());

        // The notice stays up while savedTicks passes 15, then the saved flag clears.
        Phone.waitFor("the saved notice", () -> Phone.intField(this.p.canvas, "savedTicks") > 15);
        Phone.waitFor("the notice to clear", () -> !this.p.flag("saved"));
    }

    @Test
    public void walkingIntoTheRightEdgeScrollsTheMapToTheFirstWave() throws Exception {
        this.p.toLevel();
        // With Twos the first wave has exactly two enemies.
        this.p.set("random", new Twos());
        Object map = this.p.get("levelView");
        this.p.press(Phone.RIGHT);
        // At the right edge walking scrolls the map (scrollState below 0) while the hero is held
        // at screenX 190 or more.
        Phone.waitFor("the map to scroll", () -> this.p.map("scrollState") < 0);
        assertTrue(Phone.intField(map, "offsetX") < 0);
        assertTrue("the hero stops at the edge", this.p.hero("screenX") >= 190);
        this.p.release(Phone.RIGHT);
        // Closes level 1's opening dialog, which opens at the first scroll step.
        pageThrough();
        this.p.press(Phone.RIGHT);
        // -20 is the first wave's mark.
        Phone.waitFor("the first wave's mark", () -> this.p.map("scrollState") == -20);
        this.p.release(Phone.RIGHT);
        Phone.waitFor("the first wave", () -> enemies().length == 2);
        for (Object npc : enemies()) {
            assertEquals("level 1's first wave", 3, Phone.field(npc, "npcType"));
        }
    }

    @Test
    public void theHerosAttacksHurtAndKillEnemiesAndTheNextWaveFollows() throws Exception {
        this.p.toLevel();
        this.p.set("random", new Twos());
        Object[] wave = waveAt(-20);
        Object enemy = wave[0];
        int health = Phone.intField(enemy, "health");
        int score = this.p.hero("score");
        int combo = this.p.hero("combo");
        attackUntil(enemy, "a hit", () -> Phone.intField(enemy, "health") < health);
        // Each hit adds 1 to score, 4 to combo and takes the hero's damage off health. For
        // example, 2 hits with damage 5 give score +2, combo +8 and health -10.
        int hits = this.p.hero("score") - score;
        assertTrue(hits > 0);
        assertEquals(4 * hits, this.p.hero("combo") - combo);
        assertEquals(this.p.hero("damage") * hits, health - Phone.intField(enemy, "health"));

        // Health 1, so the next hit kills; state 6 is death.
        Phone.setField(enemy, "health", 1);
        attackUntil(enemy, "the enemy's death", () -> Phone.intField(enemy, "state") == 6);
        Vector sprites = (Vector) this.p.get("sprites");
        Phone.waitFor("the dead enemy to go", () -> !sprites.contains(enemy));
        Vector coins = (Vector) this.p.get("coins");
        assertEquals(1, coins.size());
        // With Twos the dead enemy drops exactly one item, index 2.
        assertEquals(2, ((Number) Phone.field(coins.get(0), "index")).intValue());

        // Once the wave is cleared minOffset moves to the next mark, -40, but scrollState stays at
        // -20 until the hero walks right from the edge.
        for (Object npc : enemies()) {
            Phone.setField(npc, "health", 0);
        }
        Phone.waitFor("the next wave's mark", () -> this.p.map("minOffset") == -40);
        assertEquals(-20, this.p.map("scrollState"));
        this.p.setHero("screenX", 190);
        this.p.press(Phone.RIGHT);
        Phone.waitFor("the next wave", () -> this.p.map("scrollState") == -40 && enemies().length == 2);
        this.p.release(Phone.RIGHT);
    }

    @Test
    public void anAttackingEnemyHurtsTheHero() throws Exception {
        this.p.toLevel();
        // An enemy right of and above the hero, in state 1 with speed 2 for three frames, must
        // move left toward him.
        Object enemy = faceToFace(waveAt(-20)[0]);
        Phone.setField(enemy, "posX", 160);
        Phone.setField(enemy, "posY", 240);
        Phone.setField(enemy, "counter", 7);
        Phone.setField(enemy, "tick", 1);
        Phone.setField(enemy, "state", 1);
        Phone.setField(enemy, "speed", 2);
        this.p.frames(3);
        Phone.setField(enemy, "speed", 0);
        assertTrue("an enemy right of the hero and above him closes in", Phone.intField(enemy, "posX") < 160);

        faceToFace(enemy);
        int health = this.p.hero("health");
        // The hero faces away, so the blow must turn him right. Phase 0 with state 2 starts the
        // enemy's attack.
        this.p.setHero("facingRight", false);
        Phone.setField(enemy, "phase", 0);
        Phone.setField(enemy, "state", 2);
        Phone.waitFor("the blow", () -> this.p.hero("health") < health);
        assertEquals(health - Phone.intField(enemy, "damage"), this.p.hero("health"));
        assertTrue("turned toward the enemy", (Boolean) Phone.field(this.p.hero(), "facingRight"));
        int state = this.p.hero("state");
        // A staggered hero is in state 6 or 12.
        assertTrue("staggered", state == 6 || state == 12);
    }

    @Test
    public void storyDialogsOpenAtTheirMarksPageThroughAndCloseOnce() throws Exception {
        this.p.toLevel();
        this.p.press(Phone.RIGHT);
        // Walking right opens level 1's opening dialog (menuAction 1) at scrollState -1. It has
        // three lines, it sets menuCounters[1], and afterwards it neither reopens nor moves the
        // scroll.
        Phone.waitFor("level 1's opening dialog", () -> this.p.flag("showMenu"));
        this.p.release(Phone.RIGHT);
        assertEquals(1, this.p.get("menuAction"));
        assertEquals("at the first scroll step", -1, this.p.map("scrollState"));
        assertEquals(2, pageThrough());
        assertEquals(1, ((byte[]) this.p.get("menuCounters"))[1]);
        this.p.frames(3);
        assertEquals(-1, this.p.map("scrollState"));
        assertFalse("shown once", this.p.flag("showMenu"));

        // With minOffset -200 and scrollState -196, walking from the edge reaches -200 and opens
        // the boss dialog (menuAction 2), which has six lines.
        this.p.setMap("minOffset", -200);
        this.p.setMap("scrollState", -196);
        this.p.setHero("screenX", 200);
        this.p.press(Phone.RIGHT);
        Phone.waitFor("the boss dialog", () -> this.p.flag("showMenu"));
        this.p.release(Phone.RIGHT);
        assertEquals(2, this.p.get("menuAction"));
        assertEquals(-200, this.p.map("scrollState"));
        assertEquals(5, pageThrough());
        assertEquals(1, ((byte[]) this.p.get("menuCounters"))[2]);
    }

    @Test
    public void clearingTheLastWaveOpensTheClosingDialogTheResultsAndTheStagePaywall() throws Exception {
        this.p.toLevel();
        // Marking the boss dialog as seen lets the wave at -200 be cleared at once.
        seen(2);
        for (Object npc : waveAt(-200)) {
            Phone.setField(npc, "health", 0);
        }
        Phone.waitFor("the closing dialog", () -> this.p.flag("showMenu"));
        assertEquals(3, this.p.get("menuAction"));
        String[] lines = (String[]) Phone.field(this.p.type("GameStrings"), "warriorChallengeDialogue");
        // The closing dialog shows every line of warriorChallengeDialogue, so the last index is
        // length - 1.
        assertEquals(lines.length - 1, pageThrough());

        Phone.waitFor("the results", () -> this.p.flag("deathFade"));
        Phone.waitFor("the counts", () -> Phone.intField(this.p.canvas, "deathTicks") > 100);
        // Bonus is health/10 + energy/10 + score, drawn capped at 80 after promptMessages[26]. For
        // example, health 100, energy 50 and score 3 give 10 + 5 + 3 = 18.
        int bonus = this.p.hero("health") / 10 + this.p.hero("energy") / 10 + this.p.hero("score");
        Recorder g = new Recorder();
        this.p.serially("drawEffects", g);
        assertTrue("the bonus " + bonus + " in " + g.strings, g.drew(((String[]) Phone.field(this.p.type("GameStrings"), "promptMessages"))[26] + Math.min(bonus, 80)));
        // The stage paywall uses menuMode 3; levelNo is already 2 and level 2's title card waits
        // behind it.
        Phone.waitFor("the stage paywall", () -> !this.p.flag("inGame"));
        assertEquals(3, this.p.get("menuMode"));
        assertEquals(2, this.p.get("levelNo"));
        assertTrue("level 2's title card waits", (Boolean) Phone.field(this.p.gameCanvas, "fadeIn"));

        payOnThePaywall();
        Phone.waitFor("level 2's title card", () -> !(Boolean) Phone.field(this.p.gameCanvas, "fadeIn"));
    }

    @Test
    public void afterLevelFourTheDragonsLastWordsAndTheEndingLeadToTheMainMenu() throws Exception {
        this.p.toLevel();
        // Loads level 4 on the event thread, and seen(7, 8) keeps its earlier dialogs shut.
        this.p.serially("loadLevel", 4);
        seen(7, 8);
        for (Object npc : waveAt(-200)) {
            Phone.setField(npc, "health", 0);
        }
        Phone.waitFor("the dragon's last words", () -> this.p.flag("showMenu"));
        assertEquals(9, this.p.get("menuAction"));
        // The last words have two lines; the ending then scrolls, returns to screen 1 with levelNo
        // reset to 1, and starting again plays level 1.
        assertEquals(1, pageThrough());
        Phone.waitFor("the ending", () -> Phone.intField(this.p.canvas, "endScroll") > 0);
        this.p.waitScreen(1);
        assertEquals(1, this.p.get("levelNo"));

        this.p.menuOpen();
        this.p.key(Phone.FIRE);
        this.p.waitScreen(2);
        this.p.frames(3);
        assertTrue("level 1 in play", this.p.flag("inGame"));
    }

    @Test
    public void atNoHealthTheHeroFallsAndDropsBackInWithALifeLess() throws Exception {
        this.p.toLevel();
        int lives = this.p.hero("lives");
        // Health 0 leads to the fall (state 15) and the drop back in (state 16), with one life
        // less and health back to maximum.
        this.p.setHero("health", 0);
        Phone.waitFor("the fall", () -> this.p.hero("state") == 15);
        Phone.waitFor("the drop back in", () -> this.p.hero("state") == 16);
        assertEquals(lives - 1, this.p.hero("lives"));
        assertEquals(this.p.hero("maxHealth"), this.p.hero("health"));
    }

    @Test
    public void theLastLifeLostOpensTheReviveOfferOnEitherDrawingPath() throws Exception {
        this.p.toLevel();
        // No enemy on the field: the hero is drawn after them all.
        assertEquals(0, this.p.sprites().length);
        // Losing the last life opens the revive offer (menuMode 2); paying gives back at least two
        // lives.
        this.p.setHero("lives", 1);
        this.p.setHero("health", 0);
        Phone.waitFor("the revive offer", () -> !this.p.flag("inGame"));
        assertEquals(2, this.p.get("menuMode"));
        payOnThePaywall();
        Phone.waitFor("the drop back in", () -> this.p.hero("state") == 16);
        assertTrue(this.p.hero("lives") >= 2);

        // Enemies below the hero's foot line: the hero is drawn among them.
        this.p.paid(false);
        // Enemies at posY 275, below the hero at 250, so the hero is drawn among them;
        // heroDrawIndex must then be less than the sprite count.
        for (Object npc : waveAt(-20)) {
            Phone.setField(npc, "posY", 275);
        }
        this.p.setHero("screenY", 250);
        // The second death starts only after the hero has left the drop-in state 16.
        Phone.waitFor("the hero to land", () -> this.p.hero("state") != 16);
        this.p.setHero("lives", 1);
        this.p.setHero("health", 0);
        Phone.waitFor("the revive offer", () -> !this.p.flag("inGame"));
        assertTrue("drawn among the enemies", Phone.intField(this.p.canvas, "heroDrawIndex") < this.p.sprites().length);
        assertEquals(2, this.p.get("menuMode"));
        this.p.frames(2);
    }
}
