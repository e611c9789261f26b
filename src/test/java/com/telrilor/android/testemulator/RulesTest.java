package com.telrilor.android.testemulator;

import com.telrilor.android.testemulator.hce.database.CDOLRecord;
import com.telrilor.android.testemulator.hce.database.DatabaseHandler;
import com.telrilor.android.testemulator.hce.database.GenACRecord;
import com.telrilor.android.testemulator.ui.model.CardVariant;
import com.telrilor.android.testemulator.util.FileUtil;
import com.telrilor.android.testemulator.util.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Rules that the screens and the log rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void logSizesUseDecimalUnits() {
        assertEquals("999 B", FileUtil.humanReadableByteCount(999, true));
        assertEquals("1.0 kB", FileUtil.humanReadableByteCount(1000, true));
        assertEquals("1.5 MB", FileUtil.humanReadableByteCount(1_500_000, true));
    }

    @Test
    public void expiryIsReformattedOrShownAsGiven() {
        assertEquals("Expiry: 31 Dec 2030", new CardVariant("p", "30 12 31", "i", "l").getExpiry());
        assertEquals("Expiry: soon", new CardVariant("p", "soon", "i", "l").getExpiry());
    }

    @Test
    public void loggedApdusAreSplitIntoBytes() {
        assertEquals("00 A4 04 00", LogUtil.spaceSeparateHex("00A40400"));
        assertEquals("ABC", LogUtil.spaceSeparateHex("ABC"));
    }

    @Test
    public void cdolPositionsCountTheLengthsBefore() {
        CDOLRecord cdol = new CDOLRecord("EMV", "9F02069F03069F1A0295055F2A029A039C019F3704");
        assertEquals(6, cdol.getAmountOtherPosition());
        assertEquals(12, cdol.getTerminalCountryCodePosition());
        assertEquals(25, cdol.getUnpredictableNumberPosition());
        assertEquals(29, cdol.getExpectedTotalCDOLLength());
    }

    private static GenACRecord genAC(String cryptogram, String p1) {
        return new GenACRecord(29, "06", "M", 1, "80", "0001", cryptogram, null, p1, null);
    }

    @Test
    public void generateAcTakesTheFirstRecordWhosePatternMatchesP1() throws Exception {
        TestSupport.freshProcess();
        DatabaseHandler db = DatabaseHandler.getHelper(RuntimeEnvironment.getApplication());
        db.addGenACRecords(new ArrayList<>(List.of(genAC("AC1", "10??????"), genAC("AC2", "00??????"))), "AID1");
        db.addGenACRecords(new ArrayList<>(List.of(genAC("AC3", "???1????"), genAC("AC4", null))), "AID2");

        assertEquals("AC1", db.getGenACRecordWithCommandAndP1(29, (byte) 0x80, "AID1").getApplicationCryptogram());
        assertEquals("AC2", db.getGenACRecordWithCommandAndP1(29, (byte) 0x00, "AID1").getApplicationCryptogram());
        assertEquals("AC3", db.getGenACRecordWithCommandAndP1(29, (byte) 0x90, "AID2").getApplicationCryptogram());
        assertEquals("AC4", db.getGenACRecordWithCommandAndP1(29, (byte) 0x80, "AID2").getApplicationCryptogram());
    }
}
