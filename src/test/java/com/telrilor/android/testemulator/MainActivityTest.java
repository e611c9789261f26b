package com.telrilor.android.testemulator;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.telrilor.android.testemulator.constants.LogConstants;
import com.telrilor.android.testemulator.ui.contactless.ContactlessCardListActivity;
import com.telrilor.android.testemulator.ui.help.HelpActivity;
import com.telrilor.android.testemulator.ui.logs.LogListViewerActivity;
import com.telrilor.android.testemulator.ui.main.MainActivity;
import com.telrilor.android.testemulator.ui.qr.QRListActivity;
import com.telrilor.android.testemulator.ui.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.math.BigInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Tests the main screen's buttons, its help page and the log signing key stored at first start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These are parallel arrays: the button at index i must open the screen at index i.
        int[] buttons = {R.id.menu_nfc, R.id.menu_qr, R.id.menu_logs, R.id.menu_settings};
        Class<?>[] screens = {ContactlessCardListActivity.class, QRListActivity.class,
                LogListViewerActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            assertTrue(activity.findViewById(buttons[i]).performClick());
            assertEquals(screens[i].getName(), TestSupport.nextStartedClass(activity));
        }
    }

    @Test
    public void helpOpensTheMainScreenPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
        // The help screen is built from the intent the main screen started, so the help index that
        // intent carries chooses the page.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, TestSupport.nextStarted(activity)).setup().get();
        assertEquals("Main screen", ((TextView) help.findViewById(R.id.helpNameTV)).getText().toString());
    }

    @Test
    public void startStoresTheLogSigningKeyOnce() {
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferences preferences = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences(LogConstants.LogPreferencesName, 0);
        assertTrue(preferences.getBoolean(LogConstants.KEY_SAVED_CERTIFICATE, false));
        // The modulus and private exponent are stored as hex strings, and the public exponent as
        // an int. The -1 default makes a missing exponent fail the round trip.
        BigInteger modulus = new BigInteger(preferences.getString(LogConstants.KEY_MODULUS, null), 16);
        BigInteger privateExponent = new BigInteger(preferences.getString(LogConstants.KEY_PRIVATE_EXPONENT, null), 16);
        BigInteger exponent = BigInteger.valueOf(preferences.getInt(LogConstants.KEY_EXPONENT, -1));
        assertEquals(1024, modulus.bitLength());
        // The two halves belong together: signing then verifying gives the message back.
        BigInteger message = BigInteger.valueOf(123456789L);
        // 123456789 is far below a 1024-bit modulus, so the round trip must return it unchanged
        // when the keys match.
        assertEquals(message, message.modPow(privateExponent, modulus).modPow(exponent, modulus));

        // A second start keeps what is stored.
        preferences.edit().putString(LogConstants.KEY_MODULUS, "AB").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("AB", preferences.getString(LogConstants.KEY_MODULUS, null));
    }
}
