package com.telrilor.android.testemulator.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.constants.IntentConstants;
import com.telrilor.android.testemulator.ui.about.AboutActivity;
import com.telrilor.android.testemulator.ui.broadcast_receivers.CardUnavailableBroadcastReceiver;
import com.telrilor.android.testemulator.ui.contactless.ContactlessCardListActivity;
import com.telrilor.android.testemulator.ui.faq.FAQActivity;
import com.telrilor.android.testemulator.ui.help.HelpActivity;
import com.telrilor.android.testemulator.ui.legal.LegalActivity;
import com.telrilor.android.testemulator.ui.logs.LogListViewerActivity;
import com.telrilor.android.testemulator.ui.qr.QRListActivity;
import com.telrilor.android.testemulator.ui.settings.SettingsActivity;

/**
 * Parent of every screen: the shared action bar menu, the card-unavailable receiver that the card
 * screens register, and small helpers.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Each activity instance gets its own receiver. Register and unregister that same instance, so
     * the pairs match.
     */
    protected final CardUnavailableBroadcastReceiver cardUnavailableBroadcastReceiver =
            new CardUnavailableBroadcastReceiver();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each screen removes its own entries in onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids that openScreen does not know, such as the home button, fall through to the default
        // handling.
        return openScreen(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /**
     * Opens the screen of a menu entry id; Help opens the main screen's page, for screens that do
     * not handle Help themselves.
     *
     * @return false when the id names no screen.
     */
    protected boolean openScreen(int id) {
        // Every branch that does not return assigns this, so the Intent below always names a
        // screen.
        final Class<?> screen;
        if (id == R.id.menu_nfc) {
            screen = ContactlessCardListActivity.class;
        } else if (id == R.id.menu_qr) {
            screen = QRListActivity.class;
        } else if (id == R.id.menu_logs) {
            screen = LogListViewerActivity.class;
        } else if (id == R.id.menu_settings) {
            screen = SettingsActivity.class;
        } else if (id == R.id.menu_help) {
            screen = HelpActivity.class;
        } else if (id == R.id.menu_faq) {
            screen = FAQActivity.class;
        } else if (id == R.id.menu_legal) {
            screen = LegalActivity.class;
        } else if (id == R.id.menu_about) {
            screen = AboutActivity.class;
        } else {
            return false;
        }
        Intent intent = new Intent(this, screen);
        // Only Help gets an extra. Every other screen starts with a plain Intent.
        if (id == R.id.menu_help) {
            intent.putExtra(IntentConstants.HelpIndexExtraKey, IntentConstants.HelpIndexMainScreen);
        }
        startActivity(intent);
        return true;
    }

    /**
     * @return the versionName of this package, or an empty string if it cannot be read.
     */
    public String getApplicationVersionName() {
        try {
            // Flags 0 ask for no extra package details. versionName itself can be null if the
            // manifest sets none.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package should always find itself. This still keeps the method from throwing.
            return "";
        }
    }

    /**
     * Logs the answer to each permission of a request.
     */
    protected void logPermissions(int requestCode, String[] permissions, int[] grantResults) {
        // The loop stops at the shorter array, so mismatched lengths never index out of range.
        // Empty arrays, as given for an interrupted request, log nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            Log.i(TAG, "Request " + requestCode + ": " + permissions[i] + (grantResults[i]
                    == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
        }
    }
}
