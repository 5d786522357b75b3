/*
 * Tests the activation paywall and the purchase record written for the SMS prompt. Each test
 * starts its own phone. The store survives restarts only with the "file" option, which the
 * two-message test uses to see the paid count read back at the next start. The last test calls
 * checkPurchase and loadSmsRecord directly by reflection and compares the record's bytes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/** The activation paywall, and the purchase record behind the SMS prompt. */
public class PaywallTest extends GameTest {
    /**
     * Opens with create set to true, so a missing store counts as 0 records instead of failing.
     */
    private static int records(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        int n = rs.getNumRecords();
        rs.closeRecordStore();
        return n;
    }

    @Test
    public void unpaidYesLeavesThePlayerOnThePaywallAndRecordsNothing() throws Exception {
        this.p = Phone.start();
        this.p.toMenu();
        this.p.key(Phone.FIRE);
        assertEquals(119, this.p.screen());
        this.p.key(Phone.YES);
        // Waits until the billing answer has arrived (gameState set, sfxEnabled true). An unpaid
        // YES leaves the player on screen 119 with roleCount 0 and no record written.
        Phone.waitFor("the billing service to answer", () -> this.p.get("gameState") != null && (Boolean) this.p.get("sfxEnabled"));
        this.p.frames(3);
        assertEquals(119, this.p.screen());
        assertEquals(0, this.p.get("roleCount"));
        assertEquals(0, records("jckb111"));
    }

    @Test
    public void twoPaidMessagesStartLevelOneAndTheCountIsReadBackAtTheNextStart() throws Exception {
        // File storage keeps stores across starts; this first start only deletes what an earlier
        // run left.
        this.p = Phone.start(240, 320, "file");
        try {
            RecordStore.deleteRecordStore("jckb111");
        } catch (RecordStoreNotFoundException e) {
            // nothing left from an earlier run
        }
        this.p.stop();

        // Activation needs two paid messages: after the first, roleCount is 1 and the paywall
        // stays; after the second, level 1 starts. The third start reads the count 2 back, and
        // FIRE on the menu goes straight to screen 2.
        this.p = Phone.start(240, 320, "file");
        assertEquals(0, this.p.get("roleCount"));
        this.p.toMenu();
        this.p.paid(true);
        this.p.key(Phone.FIRE);
        this.p.key(Phone.YES);
        Phone.waitFor("the first message", () -> Phone.intField(this.p.canvas, "roleCount") == 1);
        this.p.frames(2);
        assertEquals("one of two messages is not enough", 119, this.p.screen());
        this.p.key(Phone.YES);
        this.p.waitScreen(2);
        assertEquals(1, this.p.get("levelNo"));
        Phone.waitFor("level 1's title card", () -> (Boolean) Phone.field(this.p.gameCanvas, "fadeIn"));
        this.p.stop();

        this.p = Phone.start(240, 320, "file");
        assertEquals(2, this.p.get("roleCount"));
        this.p.toMenu();
        this.p.key(Phone.FIRE);
        this.p.waitScreen(2);
    }

    @Test
    public void loadGameRoutesToThePaywallWhereNoQuits() throws Exception {
        this.p = Phone.start();
        this.p.toMenu();
        this.p.key(Phone.DOWN);
        this.p.key(Phone.FIRE);
        assertEquals(119, this.p.screen());
        this.p.frames(3);
        this.p.key(Phone.NO);
        Phone.waitFor("the MIDlet to be destroyed", () -> !this.p.running());
    }

    @Test
    public void checkPurchaseWritesThePaidCountsThatLoadSmsRecordReads() throws Exception {
        this.p = Phone.start();
        String store = (String) this.p.get("roleRecordName");
        // Before any purchase, loadSmsRecord(13) returns 0 and sets smsNeeded to 1.
        assertEquals("no record: nothing paid yet", 0, Phone.call(this.p.canvas, "loadSmsRecord", 13));
        assertEquals(1, this.p.get("smsNeeded"));

        // checkPurchase(13) returns 1 and writes record 1 with exactly these bytes.
        assertEquals("sent", 1, Phone.call(this.p.canvas, "checkPurchase", 13));
        RecordStore rs = RecordStore.openRecordStore(store, false);
        assertArrayEquals(new byte[] {0, 0, 2, 0, 1, 1, 1}, rs.getRecord(1));
        rs.closeRecordStore();
        // Resetting smsPoints shows that loadSmsRecord restores it: stage 13 returns 2 and sets
        // smsPoints to 1, while activation (11) returns 1 because it needs two messages.
        this.p.set("smsPoints", 0);
        assertEquals("the stage is paid", 2, Phone.call(this.p.canvas, "loadSmsRecord", 13));
        assertEquals(1, this.p.get("smsPoints"));
        assertEquals("activation needs two", 1, Phone.call(this.p.canvas, "loadSmsRecord", 11));

        // After checkPurchase(12), byte 3 is back at 0 because a revive is single use, while byte
        // 5 stays 1.
        assertEquals(1, Phone.call(this.p.canvas, "checkPurchase", 12));
        rs = RecordStore.openRecordStore(store, false);
        assertEquals("a revive is single use", 0, rs.getRecord(1)[3]);
        assertEquals(1, rs.getRecord(1)[5]);
        rs.closeRecordStore();
    }
}
