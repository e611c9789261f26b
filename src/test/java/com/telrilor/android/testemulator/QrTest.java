package com.telrilor.android.testemulator;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telrilor.android.testemulator.ui.model.QRTestCase;
import com.telrilor.android.testemulator.ui.qr.QRListActivity;
import com.telrilor.android.testemulator.ui.qr.QRTestPlanActivity;
import com.telrilor.android.testemulator.ui.qr.QRViewerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * NATIVE graphics gives bitmaps real pixels. The QR image is decoded pixel by pixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrTest {

    /** The test-plan screen reading its assets from a package the test makes. */
    public static class OtherAssetsTestPlanActivity extends QRTestPlanActivity {
        /**
         * Static and shared by every build in this class. plansListedWithDateFile sets it again
         * before each use.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    /**
     * Files made here are deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @Test
    public void listShowsOneRowPerProfileAndOpensTheViewer() {
        QRListActivity activity = Robolectric.buildActivity(QRListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listViewQR);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("AXP CPQR 01", TestSupport.rowText(list, 0, R.id.testCaseName));
        assertEquals("AXP CPQR 02", TestSupport.rowText(list, 1, R.id.testCaseName));

        list.getAdapter().getView(1, null, list).findViewById(R.id.qrItem).performClick();
        Intent viewer = TestSupport.nextStarted(activity);
        assertEquals(QRViewerActivity.class.getName(), viewer.getComponent().getClassName());
        QRTestCase testCase = viewer.getParcelableExtra("QRTestCase");
        // Row 1 is the second profile, so the viewer receives that profile's info.
        assertEquals("AID A000000025010801", testCase.getTestCaseInfo());
    }

    private static QRViewerActivity viewer(QRTestCase testCase) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRViewerActivity.class).putExtra("QRTestCase", testCase);
        return Robolectric.buildActivity(QRViewerActivity.class, intent).setup().get();
    }

    @Test
    public void viewerShowsAQrCodeOfThePayload() throws Exception {
        // The viewer must encode this exact string. Decoding the image has to give it back
        // character for character.
        String payload = "hQVDUFYwMWE7TwigAAAAJQEIAVALVEVTVCBDQVJEIEFaCJmZAAAAAAAYXyQDMBIxnycBgJ82AgABnyYIESIzRFVmd4g=";
        // The file name "AmexCPQR_TestCase_Profile_1" is shown as "AXP CPQR 01", as asserted
        // below.
        QRViewerActivity activity = viewer(new QRTestCase("QR Code Profiles_v1.1/AmexCPQR_TestCase_Profile_1",
                "AmexCPQR_TestCase_Profile_1", "AID A000000025010801", "", payload));
        assertEquals("AXP CPQR 01", ((TextView) activity.findViewById(R.id.profileNameTV)).getText().toString());

        Bitmap code = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // PURE_BARCODE tells the reader the image holds only the code, unrotated and with no
        // border search needed. This matches how the viewer draws it.
        BinaryBitmap image = new BinaryBitmap(new GlobalHistogramBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals(payload, new QRCodeReader().decode(image, Map.of(DecodeHintType.PURE_BARCODE, true)).getText());
    }

    @Test
    public void viewerWithoutPayloadShowsNoImage() {
        // With no payload, the image view still has a BitmapDrawable, but that drawable holds no
        // bitmap.
        QRViewerActivity activity = viewer(new QRTestCase("p", "AmexCPQR_TestCase_Profile_3", null, "AID A0", null));
        assertEquals("AXP CPQR 03", ((TextView) activity.findViewById(R.id.profileNameTV)).getText().toString());
        assertNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrCode)).getDrawable()).getBitmap());
    }

    @Test
    public void testPlanScreenListsThePlanInEffectAndOpensItsList() {
        QRTestPlanActivity activity = Robolectric.buildActivity(QRTestPlanActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listViewQRTestPlan);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Amex Global QR Terminal Test Plan Consumer Presented v1.1", TestSupport.rowText(list, 0, R.id.testPlanName));

        list.getAdapter().getView(0, null, list).findViewById(R.id.innerLayout).performClick();
        assertEquals(QRListActivity.class.getName(), TestSupport.nextStartedClass(activity));
    }

    /**
     * The number of plans listed when the plan's date file holds the given text, or is missing.
     */
    private int plansListedWithDateFile(String text) throws Exception {
        File apk = folder.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(text == null ? "assets/other.txt" : "assets/QR Test Plans/QR Code Profiles_v1.1.txt"));
            zip.write(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        AssetManager assets = new AssetManager();
        // addAssetPath returns 0 when the path cannot be added. A nonzero value means the zip's
        // assets are readable.
        assertTrue(assets.addAssetPath(apk.getPath()) != 0);
        OtherAssetsTestPlanActivity.assets = assets;

        OtherAssetsTestPlanActivity activity = Robolectric.buildActivity(OtherAssetsTestPlanActivity.class).setup().get();
        return ((ListView) activity.findViewById(R.id.listViewQRTestPlan)).getAdapter().getCount();
    }

    @Test
    public void testPlanDatedInTheFutureIsHiddenAndOneWithoutADateShown() throws Exception {
        // A future effective date hides the plan. A missing date file or an unparseable date still
        // shows it.
        assertEquals(0, plansListedWithDateFile("Effective Date: 01 Jan 2999\n"));
        assertEquals(1, plansListedWithDateFile(null));
        assertEquals(1, plansListedWithDateFile("Effective Date: soon\n"));
    }
}
