package com.telrilor.android.testemulator;

import com.telrilor.android.testemulator.hce.database.CDOLRecord;
import com.telrilor.android.testemulator.ui.model.CardVariant;
import com.telrilor.android.testemulator.util.FileUtil;
import com.telrilor.android.testemulator.util.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
