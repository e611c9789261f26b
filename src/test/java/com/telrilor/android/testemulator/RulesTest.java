package com.telrilor.android.testemulator;

import com.telrilor.android.testemulator.hce.database.CDOLRecord;
import com.telrilor.android.testemulator.hce.database.CardDataRecord;
import com.telrilor.android.testemulator.hce.database.DatabaseHandler;
import com.telrilor.android.testemulator.hce.database.GenACRecord;
import com.telrilor.android.testemulator.hce.javacard.TLVSupport;
import com.telrilor.android.testemulator.hce.javacard.Utils;
import com.telrilor.android.testemulator.ui.model.CardVariant;
import com.telrilor.android.testemulator.util.FileUtil;
import com.telrilor.android.testemulator.util.LogUtil;
import com.telrilor.android.testemulator.util.StringUtil;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import codec.HexCodec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules that the screens and the log rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Units are decimal: 1000 bytes make 1.0 kB and 1,500,000 make 1.5 MB. Anything below 1000
     * stays in bytes.
     */
    @Test
    public void logSizesUseDecimalUnits() {
        assertEquals("999 B", FileUtil.humanReadableByteCount(999, true));
        assertEquals("1.0 kB", FileUtil.humanReadableByteCount(1000, true));
        assertEquals("1.5 MB", FileUtil.humanReadableByteCount(1_500_000, true));
    }

    @Test
    public void expiryIsReformattedOrShownAsGiven() {
        // "30 12 31" is read year, month, day and shown as 31 Dec 2030. Text that does not parse
        // is shown as given after "Expiry: ".
        assertEquals("Expiry: 31 Dec 2030", new CardVariant("p", "30 12 31", "i", "l").getExpiry());
        assertEquals("Expiry: soon", new CardVariant("p", "soon", "i", "l").getExpiry());
    }

    @Test
    public void loggedApdusAreSplitIntoBytes() {
        assertEquals("00 A4 04 00", LogUtil.spaceSeparateHex("00A40400"));
        // An odd-length string is left as it is.
        assertEquals("ABC", LogUtil.spaceSeparateHex("ABC"));
    }

    @Test
    public void cdolPositionsCountTheLengthsBefore() {
        // Each entry is a tag and a hex length. 9F02 takes bytes 0-5, so 9F03 starts at 6, 9F1A at
        // 12, 95 at 14, 5F2A at 19, 9A at 21, 9C at 24 and 9F37 at 25, for 29 bytes in all.
        CDOLRecord cdol = new CDOLRecord("EMV", "9F02069F03069F1A0295055F2A029A039C019F3704");
        assertEquals(6, cdol.getAmountOtherPosition());
        assertEquals(12, cdol.getTerminalCountryCodePosition());
        assertEquals(25, cdol.getUnpredictableNumberPosition());
        assertEquals(29, cdol.getExpectedTotalCDOLLength());
        // Lengths are hex: 0x14 and 0x10 bytes.
        assertEquals(20, new CDOLRecord("EMV", "9F7C149F3704").getUnpredictableNumberPosition());
        assertEquals(16, new CDOLRecord("EMV", "91109A03").getTransactionDatePosition());
    }

    @Test
    public void constructedTagsHoldOnlyTheirOwnChildren() throws Exception {
        JSONObject response = new JSONObject("{\"CardResponse\":{\"Tag\":{\"ID\":\"77\",\"Tag\":["
                + "{\"ID\":\"9F26\",\"content\":\"0102\"},{\"ID\":\"A5\",\"Tag\":[{\"ID\":\"87\",\"content\":\"01\"}]},"
                + "{\"ID\":\"9F36\",\"content\":\"0003\"}]}}}");
        // 77's length 0F covers three 5-byte children. A5's length 03 covers only 870101, so 9F36
        // stays a child of 77 and not of A5.
        assertEquals("770F" + "9F26020102" + "A503870101" + "9F36020003", new TLVSupport().parseSelectJSONObject(response));
        // What follows "==" keeps its spaces and is not repeated.
        assertEquals("0102  03 04", new TLVSupport().format("01 02==03 04"));
    }

    @Test
    public void cardDataKeepsOneValueAKeyAndThePasscodeNeedsAValidTime() throws Exception {
        // Starts from a fresh process so the database has no PINVALIDTIME yet, and the passcode is
        // invalid. Adding the key twice keeps only the later value, which lies in the future.
        TestSupport.freshProcess();
        DatabaseHandler db = DatabaseHandler.getHelper(RuntimeEnvironment.getApplication());
        assertFalse(db.isPasscodeValid());
        db.addCardDataRecord(new CardDataRecord("PINVALIDTIME", "2000-01-31 23:59:00", null));
        db.addCardDataRecord(new CardDataRecord("PINVALIDTIME", "2999-01-31 23:59:00", null));
        assertEquals("2999-01-31 23:59:00", db.getCardDataRecord("PINVALIDTIME").getDataValue());
        assertTrue(db.isPasscodeValid());
    }

    @Test
    public void panPinHashIsGivenForAnOddNumberOfDigits() throws Exception {
        // 19 PAN digits and 4 PIN digits make 23. Seven F digits pad this to 30, which is 15
        // bytes. The expected hash is the first 16 of SHA-1's 20 bytes.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(HexCodec.toBytes("1234567890123456789" + "1234" + "FFFFFFF"));
        assertArrayEquals(Arrays.copyOf(sha1, 16), Utils.calcPanPinHash("1234567890123456789", "1234"));
    }

    /**
     * The timeout makes the test fail rather than hang if the string handling never finishes.
     */
    @Test(timeout = 20_000)
    public void contentSpacesBecomeEqualsSignsUpToTheTag() {
        // The space after "1F" becomes "=". The space before the closing tag stays.
        assertEquals("<a>1F=28 </a>", StringUtil.replaceContentSpaces("<a>1F 28 </a>", "1F"));
        assertNull(StringUtil.normalise("<a> 1F</a>", "m"));
    }

    private static GenACRecord genAC(String cryptogram, String p1) {
        // Only the cryptogram and the P1 pattern vary. Everything else is the same for every
        // record.
        return new GenACRecord(29, "06", "M", 1, "80", "0001", cryptogram, null, p1, null);
    }

    @Test
    public void generateAcTakesTheFirstRecordWhosePatternMatchesP1() throws Exception {
        TestSupport.freshProcess();
        DatabaseHandler db = DatabaseHandler.getHelper(RuntimeEnvironment.getApplication());
        // Records are kept per AID. In a pattern, "?" matches either bit value, and a null pattern
        // matches any P1.
        db.addGenACRecords(new ArrayList<>(List.of(genAC("AC1", "10??????"), genAC("AC2", "00??????"))), "AID1");
        db.addGenACRecords(new ArrayList<>(List.of(genAC("AC3", "???1????"), genAC("AC4", null))), "AID2");

        assertEquals("AC1", db.getGenACRecordWithCommandAndP1(29, (byte) 0x80, "AID1").getApplicationCryptogram());
        assertEquals("AC2", db.getGenACRecordWithCommandAndP1(29, (byte) 0x00, "AID1").getApplicationCryptogram());
        // 0x90 is 10010000, so its fourth bit matches "???1????". 0x80 has that bit clear, so the
        // AID2 lookup below falls through to AC4's null pattern.
        assertEquals("AC3", db.getGenACRecordWithCommandAndP1(29, (byte) 0x90, "AID2").getApplicationCryptogram());
        assertEquals("AC4", db.getGenACRecordWithCommandAndP1(29, (byte) 0x80, "AID2").getApplicationCryptogram());
    }
}
