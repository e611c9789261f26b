package com.telrilor.android.testemulator.ui.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.constants.LogConstants;
import com.telrilor.android.testemulator.hce.database.RSAKey;
import com.telrilor.android.testemulator.ui.BaseActivity;
import com.telrilor.android.testemulator.ui.model.CardInfo;
import com.telrilor.android.testemulator.util.AssetUtils;
import com.telrilor.android.testemulator.util.CardProfileParserUtility;

import org.json.JSONException;
import org.json.XML;

/**
 * The start screen: Contactless, CP QR, Logs and Settings buttons open the same screens as the
 * action bar menu. On first start it stores the key that signs the transaction logs.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This runs on every create, including after rotation. The stored flag keeps the parse to
        // one successful run.
        saveLogSigningKey();
    }

    /**
     * Each button has the id of the menu entry for the same screen.
     */
    public void mainButtonTapped(View view) {
        // This relies on each button id matching a menu id. An unknown id does nothing, because
        // the false result is ignored.
        openScreen(view.getId());
    }

    /**
     * Reads the log-signing key from the XP CARD 01 B image into the preferences LogUtil reads,
     * once; later starts find the certSaved flag and skip it.
     */
    private void saveLogSigningKey() {
        SharedPreferences preferences = getSharedPreferences(LogConstants.LogPreferencesName, MODE_PRIVATE);
        // The flag is only written in the same commit as the key parts. If the parse fails or
        // finds nothing, the next start tries again.
        if (preferences.getBoolean(LogConstants.KEY_SAVED_CERTIFICATE, false)) {
            return;
        }
        AssetUtils assetUtils = new AssetUtils();
        CardInfo cardInfo = assetUtils.getCardInfoForSigningData(this);
        if (cardInfo == null) {
            Log.e(TAG, "No card image holds the log-signing key");
            return;
        }
        try {
            String xml = assetUtils.getXMLFile(this, cardInfo.getFileInfo().getFileName());
            RSAKey key = new CardProfileParserUtility(this).parseLogSigningKey(XML.toJSONObject(xml));
            // A null key stores nothing and leaves the flag false.
            if (key != null) {
                // commit() writes before returning, so the key parts and the flag land together,
                // ahead of any log signing that reads them.
                preferences.edit()
                        .putString(LogConstants.KEY_MODULUS, key.getModulus())
                        .putInt(LogConstants.KEY_EXPONENT, key.getExponent())
                        .putString(LogConstants.KEY_PRIVATE_EXPONENT, key.getPrivateExponent())
                        .putBoolean(LogConstants.KEY_SAVED_CERTIFICATE, true)
                        .commit();
            }
        } catch (JSONException e) {
            // Only JSON errors are caught here. The flag stays unset, so the key is read again on
            // the next start.
            Log.e(TAG, "Unable to read the log-signing key", e);
        }
    }
}
