/*
 * Displays one QR test profile as a QR code image together with its formatted name. The profile
 * arrives as a QRTestCase Parcelable extra, its Base64 text is fed to a BarcodeRenderer set to
 * QR_CODE, and the rendered bitmap goes into the ImageView; the menu offers help for this screen
 * and a QR item that closes it.
 */
package com.telrilor.android.testemulator.ui.qr;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;

import barcode.BarcodeRenderer;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.constants.IntentConstants;
import com.telrilor.android.testemulator.ui.BaseActivity;
import com.telrilor.android.testemulator.ui.help.HelpActivity;
import com.telrilor.android.testemulator.ui.model.QRTestCase;
import com.telrilor.android.testemulator.util.AssetUtils;

public class QRViewerActivity extends BaseActivity {
    private static final String TAG = QRViewerActivity.class.getSimpleName();

    private AssetUtils assetUtils;
    private BarcodeRenderer encoder;
    private QRTestCase testCase;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        setContentView(R.layout.activity_qr_view);
        invalidateOptionsMenu();

        // The launching intent must carry this extra; without it testCase is null and the next
        // line fails.
        testCase = intent.getParcelableExtra(IntentConstants.QRTestCaseExtraKey);

        assetUtils = new AssetUtils();

        String qrString = testCase.getBase64();
        encoder = new BarcodeRenderer();
        // Text starts null and rendering disabled; both change only when the payload is non-empty.
        encoder.text = null;
        encoder.enabled = false;
        encoder.format = BarcodeFormat.QR_CODE;
        if (null != qrString && qrString.length() > 0) {
            // Turns each two-character backslash-n sequence into a real newline, so a stored
            // ABC\nDEF payload is encoded as two lines.
            encoder.text = qrString.replace("\\n", "\n");
        }
        // set the enable so that the display knows qrcode is available
        encoder.enabled = null != encoder.text && encoder.text.length() > 0;

        ImageView qrView = findViewById(R.id.qrCode);
        TextView profileNameTV = findViewById(R.id.profileNameTV);

        // A rendering failure is only printed; the ImageView gets no new bitmap and the name is
        // still set below.
        try {
            qrView.setImageBitmap(encoder.render());
        } catch (Exception encodingException) {
            encodingException.printStackTrace();
        }

        profileNameTV.setText(testCase.getFormattedTestCaseName());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            Intent helpIntent = new Intent(this, HelpActivity.class);
            helpIntent.putExtra(IntentConstants.HelpIndexExtraKey, IntentConstants.HelpIndexQRCodeViewer);
            startActivity(helpIntent);
            return true;
        }

        // Closes this viewer; the call still falls through to super.
        if (item.getItemId() == R.id.menu_qr) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
