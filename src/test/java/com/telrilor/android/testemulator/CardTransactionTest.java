package com.telrilor.android.testemulator;

import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.telrilor.android.testemulator.constants.LogConstants;
import com.telrilor.android.testemulator.hce.CardService;
import com.telrilor.android.testemulator.ui.contactless.ContactlessCardListActivity;
import com.telrilor.android.testemulator.ui.contactless.ContactlessCardViewActivity;
import com.telrilor.android.testemulator.ui.main.MainActivity;
import com.telrilor.android.testemulator.ui.model.FileInfo;
import com.telrilor.android.testemulator.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import codec.HexCodec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The test plays the phone's NFC stack: it hands the terminal's APDUs to the card service while
 * the card view of a loaded card is in front.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTransactionTest {

    /**
     * CLA 00, INS A4, P1 04 (select by name), Lc 0E for a 14-byte name, Le 00.
     */
    private static final String SELECT_PPSE = "00A404000E325041592E5359532E444446303100";
    private static final String AID = "A000000025010801";
    /**
     * Lc 08 matches the 8-byte AID.
     */
    private static final String SELECT_AID = "00A4040008" + AID + "00";
    /**
     * The PDOL in the SELECT answer asks for 9F35 in one byte, so the data is 83 01 plus that byte
     * (80 here) and Lc is 03.
     */
    private static final String GPO = "80A800000383018000";
    /**
     * The fields follow CDOL1 (tag 8C) of record 1: 6+6+2+5+2+3+1+4 = 29 bytes, which is the Lc 1D
     * of GENERATE AC.
     */
    private static final String CDOL_DATA = "000000001000" + "000000000000" + "0826" + "0000000000" + "0826"
            + "261212" + "00" + "12345678";
    /**
     * P1 80 asks for a TC, and Lc 1D is the 29 bytes of CDOL_DATA.
     */
    private static final String GENERATE_AC_TC = "80AE80001D" + CDOL_DATA + "00";
    private static final String MKAC = "0123456789ABCDEFFEDCBA9876543210";

    private CardService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        // Starting MainActivity stores the log-signing key, which assertSignatureVerifies reads
        // back.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private String send(String apdu) {
        // The service is made on first use, after the card view is open. It then lasts for the
        // whole test, so selection state and the ATC carry from one APDU to the next.
        if (service == null) {
            service = Robolectric.setupService(CardService.class);
        }
        byte[] command = HexCodec.toBytes(apdu);
        byte[] response = service.processCommandApdu(command, null);
        return HexCodec.toHex(response, 0, response.length);
    }

    private static String tlv(String tag, String value) {
        // The length is one byte, the count of hex pairs; tlv("87", "01") gives "870101". That
        // short form is right for values under 128 bytes.
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    private static String ascii(String text) {
        // US-ASCII gives one byte per character, so text.length() is the byte count.
        return HexCodec.toHex(text.getBytes(StandardCharsets.US_ASCII), 0, text.length());
    }

    @Test
    public void terminalTransactionIsAnsweredAndLoggedWithASignature() throws Exception {
        ContactlessCardViewActivity cardView = ContactlessCardsTest.openCardView("XP CARD 01 A").get();

        assertEquals(tlv("6F", tlv("84", "325041592E5359532E4444463031") + tlv("A5", tlv("BF0C", tlv("61",
                tlv("4F", AID) + tlv("50", ascii("TEST CARD A")) + tlv("87", "01"))))) + "9000", send(SELECT_PPSE));
        assertEquals(tlv("6F", tlv("84", AID) + tlv("A5", tlv("50", ascii("TEST CARD A")) + tlv("87", "01")
                + tlv("9F38", "9F3501"))) + "9000", send(SELECT_AID));
        assertEquals(tlv("77", tlv("82", "1800") + tlv("94", "08010200")) + "9000", send(GPO));
        assertEquals(tlv("70", tlv("5A", "9999000000000018") + tlv("5F24", "301231") + tlv("5F34", "00")
                + tlv("8C", "9F02069F03069F1A0295055F2A029A039C019F3704")) + "9000", send("00B2010C00"));
        assertEquals(tlv("70", tlv("5F20", ascii("TEST/CARDHOLDER")) + tlv("5F28", "0826") + tlv("9F07", "FF00"))
                + "9000", send("00B2020C00"));

        // TC asked and given; ATC 1; IAD 06 01 01 with the CVR 03 A0 00 00 of a TC, cryptogram version 1.
        String cvr = "03A00000";
        // The input is CDOL data, then AIP 1800 from the GPO answer, then ATC 0001, then the CVR:
        // 29 + 2 + 2 + 4 = 37 bytes.
        String cryptogram = applicationCryptogram(CDOL_DATA + "1800" + "0001" + cvr);
        assertEquals(tlv("77", tlv("9F27", "80") + tlv("9F36", "0001") + tlv("9F26", cryptogram)
                + tlv("9F10", "060101" + cvr)) + "9000", send(GENERATE_AC_TC));

        service.onDeactivated(CardService.DEACTIVATION_LINK_LOSS);
        // Work left queued on the main looper by the deactivation runs here, before the log file
        // is listed.
        shadowOf(Looper.getMainLooper()).idle();

        List<FileInfo> logs = new FileUtil(cardView).fileInfoList();
        assertEquals(1, logs.size());
        // The name is the test id in six digits, the card name, then date and time, each separated
        // by underscores.
        assertTrue(logs.get(0).getFileName(), logs.get(0).getFileName().matches("TEST_000001_XP CARD 01 A_\\d{8}_\\d{6}\\.xml"));
        String log = new FileUtil(cardView).getFileContents(logs.get(0));
        assertTrue(log.contains("<CardTerminalLog>"));
        for (String event : new String[]{"EVENT_CARD_INSERTION", "EVENT_POWER_ON", "EVENT_COLD_RESET", "EVENT_POWER_OFF"}) {
            assertTrue(event, log.contains("<Command>" + event + "</Command>"));
        }
        assertTrue(log.contains("<Command>00 A4 04 00 08 A0 00 00 00 25 01 08 01 00</Command>"));
        // The four events and the six APDUs (two SELECTs, GPO, two READ RECORDs, GENERATE AC) give
        // ten responses.
        assertEquals(4 + 6, log.split("<CommandResponse>").length - 1);
        assertSignatureVerifies(log);

        // The card view offers to email the new log.
        assertEquals(View.VISIBLE, cardView.findViewById(R.id.postTransactionLayout).getVisibility());
        assertEquals(View.VISIBLE, cardView.findViewById(R.id.btnEmailProfile).getVisibility());
    }

    private static void assertSignatureVerifies(String log) throws Exception {
        SharedPreferences keys = RuntimeEnvironment.getApplication().getSharedPreferences(LogConstants.LogPreferencesName, 0);
        // The exponent is stored as an int. If none was stored, the default 0 makes verification
        // fail.
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                new BigInteger(keys.getString(LogConstants.KEY_MODULUS, null), 16),
                BigInteger.valueOf(keys.getInt(LogConstants.KEY_EXPONENT, 0))));
        // "." skips newlines, so SignedInfo must be on one line. The bytes are verified exactly as
        // written, with no canonicalisation.
        Matcher signedInfo = Pattern.compile("<SignedInfo .*</SignedInfo>").matcher(log);
        Matcher value = Pattern.compile("<SignatureValue>(.*)</SignatureValue>").matcher(log);
        assertTrue(signedInfo.find());
        assertTrue(value.find());
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(publicKey);
        verifier.update(signedInfo.group().getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.decode(value.group(1), Base64.DEFAULT)));
    }

    /**
     * The cryptogram worked out apart from the app: the session key is MKAC (as a double-length
     * triple-DES key) applied to the rightmost 8 bytes of PAN || PAN sequence and to their
     * complement; the cryptogram is the ISO 9797-1 algorithm 3 MAC of the zero-padded input.
     */
    private static String applicationCryptogram(String input) throws Exception {
        // PAN || PAN sequence is 9 bytes. Dropping the first leaves 99 00 00 00 00 00 18 00.
        byte[] block = Arrays.copyOfRange(HexCodec.toBytes("9999000000000018" + "00"), 1, 9);
        byte[] complement = new byte[8];
        for (int i = 0; i < 8; i++) {
            complement[i] = (byte) ~block[i];
        }
        // The 16-byte key plus its first 8 bytes forms the 24-byte K1 K2 K1 key that DESede takes.
        byte[] mkac = HexCodec.toBytes(MKAC + MKAC.substring(0, 16));
        Cipher tdes = Cipher.getInstance("DESede/ECB/NoPadding");
        tdes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mkac, "DESede"));
        byte[] left = tdes.doFinal(block);
        byte[] right = tdes.doFinal(complement);

        // Padding is zeros up to a multiple of 8; 37 bytes become 40. A length that is already a
        // multiple of 8 gets no padding.
        byte[] data = Arrays.copyOf(HexCodec.toBytes(input), (input.length() / 2 + 7) / 8 * 8);
        Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
        // CBC with a zero IV under the left key. Only the last block is kept for the two steps
        // below.
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(left, "DES"), new IvParameterSpec(new byte[8]));
        byte[] chained = des.doFinal(data);
        byte[] last = Arrays.copyOfRange(chained, chained.length - 8, chained.length);
        Cipher single = Cipher.getInstance("DES/ECB/NoPadding");
        single.init(Cipher.DECRYPT_MODE, new SecretKeySpec(right, "DES"));
        last = single.doFinal(last);
        single.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(left, "DES"));
        last = single.doFinal(last);
        return HexCodec.toHex(last, 0, 8);
    }

    /**
     * One transaction up to GENERATE AC; answers the CID, ATC and CVR of the response.
     */
    private String generateAc(int terminalType, String p1) {
        send(SELECT_PPSE);
        send(SELECT_AID);
        // The terminal type fills the one-byte PDOL value.
        send(String.format("80A80000038301%02X00", terminalType));
        send("00B2010C00");
        String response = send("80AE" + p1 + "001D" + CDOL_DATA + "00");
        // Ending the link after each call makes the next call a new transaction, while the ATC
        // keeps counting.
        service.onDeactivated(CardService.DEACTIVATION_LINK_LOSS);
        // 1E = 30 bytes: CID 4, ATC 5, cryptogram 11, IAD 10.
        assertTrue(response, response.startsWith("771E9F2701") && response.endsWith("9000"));
        // CID sits after the 10 characters of "771E9F2701", and the ATC after "9F3602". The CVR is
        // the last 4 bytes before 9000.
        return response.substring(10, 12) + " " + response.substring(18, 22) + " " + response.substring(response.length() - 12, response.length() - 4);
    }

    @Test
    public void cryptogramTypeFollowsTheCardImageAndTheTerminal() {
        // XP CARD 02 goes online for terminal types ending in bits 110 or 011, else approves
        // offline; a P1 that asks for no cryptogram type gets a decline. The ATC counts on.
        ContactlessCardsTest.openCardView("XP CARD 02");
        assertEquals("40 0001 03900000", generateAc(0x06, "80"));
        assertEquals("80 0002 03A00000", generateAc(0x01, "80"));
        assertEquals("00 0003 03800000", generateAc(0x03, "00"));
        // P1 50 has top bits 01, which asks for an ARQC.
        assertEquals("40 0004 03900000", generateAc(0x03, "50"));

        // XP CARD 03 always declines.
        ContactlessCardsTest.openCardView("XP CARD 03");
        assertEquals("00 0001 03800000", generateAc(0x06, "80"));
    }

    @Test
    public void commandsOutOfTurnAreRefused() {
        ContactlessCardsTest.openCardView("XP CARD 01 A");
        // GPO before any application is selected.
        assertEquals("6985", send(GPO));
        // This AID is not on the card.
        assertEquals("6A82", send("00A4040007A000000025999900"));
        send(SELECT_AID);
        send(GPO);
        // The PIN try counter comes from the card image's internal tags for this AID.
        assertEquals("9F1701029000", send("80CA9F1700"));
        // The AFL 08010200 covers SFI 1, records 1 and 2 only. P2 0C is (1 << 3) | 4, record 3 of
        // SFI 1.
        assertEquals("6A83", send("00B2030C00"));
        // No GENERATE AC record for 4 bytes of CDOL data.
        assertEquals("6984", send("80AE80000400000000" + "00"));
        // After the refused GENERATE AC, even well-formed CDOL data is refused.
        assertEquals("6985", send(GENERATE_AC_TC));
    }

    @Test
    public void withoutACardTheListAsksForOne() {
        // Paused, the card view is no longer in front, so the list is.
        ContactlessCardsTest.openCardView("XP CARD 01 A").pause();
        ContactlessCardListActivity list = Robolectric.buildActivity(ContactlessCardListActivity.class).setup().get();

        assertEquals("6A82", send(SELECT_PPSE));
        assertEquals("Please select a contactless card before attempting a transaction.", TestSupport.snackbarText(list));
    }
}
