package com.telrilor.android.testemulator;

import android.app.role.RoleManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;

import com.telrilor.android.testemulator.constants.EmailConstants;
import com.telrilor.android.testemulator.ui.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Settings whose email app cannot be started. */
    public static class NotSendingSettingsActivity extends SettingsActivity {
        @Override
        public void startActivity(Intent intent) {
            // Only the send intent fails, so the starts the screen makes during setup still go
            // through.
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                throw new SecurityException("the email app could not start");
            }
            super.startActivity(intent);
        }
    }

    private SharedPreferences emailPreferences;

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built, so objects kept from an earlier test's
        // application are not reused.
        TestSupport.freshProcess();
        // Mode 0 is Context.MODE_PRIVATE.
        emailPreferences = RuntimeEnvironment.getApplication().getSharedPreferences(EmailConstants.EMAIL_PREFERENCES_NAME, 0);
    }

    private static int icon(SettingsActivity activity, int id) {
        // Compares the resource id the drawable was made from, not the drawable objects.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static <T extends SettingsActivity> T settings(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void statesAndSystemSettingsWhileNotThePaymentDefault() {
        SettingsActivity activity = settings(SettingsActivity.class);
        assertEquals(R.drawable.ic_dls_icon_check_filled, icon(activity, R.id.imageViewFileAccess));
        assertFalse(activity.findViewById(R.id.btnFileAccess).isEnabled());
        assertEquals(R.drawable.ic_dls_icon_close_filled, icon(activity, R.id.imageTapAndPay));
        // The screen starts the wallet settings while setting up, so that intent is queued first
        // and must be taken before the button taps are checked.
        assertEquals("android.settings.QUICK_ACCESS_WALLET_SETTINGS", TestSupport.nextStarted(activity).getAction());

        activity.fileAccessButtonTapped(null);
        Intent details = TestSupport.nextStarted(activity);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:com.telrilor.android.testemulator", details.getData().toString());
        activity.openTapAndPay(null);
        assertEquals("android.settings.NFC_PAYMENT_SETTINGS", TestSupport.nextStarted(activity).getAction());
    }

    @Test
    public void holdingTheWalletRoleShowsTapAndPayInPlace() {
        // Added before the activity is built, so the screen's setup already sees the held role.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_WALLET);
        SettingsActivity activity = settings(SettingsActivity.class);
        assertEquals(R.drawable.ic_dls_icon_check_filled, icon(activity, R.id.imageTapAndPay));
        assertNull(TestSupport.nextStarted(activity));
    }

    private static void setAddress(SettingsActivity activity, String address) {
        ((EditText) activity.findViewById(R.id.emailAddressET)).setText(address);
        activity.emailSetButtonTapped(null);
    }

    @Test
    public void onlyAValidAddressIsStored() {
        SettingsActivity activity = settings(SettingsActivity.class);
        setAddress(activity, "tester@mail.example");
        assertEquals("tester@mail.example", emailPreferences.getString("emailAddress", null));
        assertEquals("tester@mail.example will be used for sharing log files.", TestSupport.snackbarText(activity));

        // The empty string is rejected too, and the stored address stays. The message quotes the
        // input as typed, so "" gives a leading space.
        for (String invalid : new String[]{"tester.mail.example", ""}) {
            setAddress(activity, invalid);
            assertEquals("tester@mail.example", emailPreferences.getString("emailAddress", null));
            assertEquals(invalid + " does not appear to be valid. Please check and try again.", TestSupport.snackbarText(activity));
        }
    }

    @Test
    public void testEmailReportsEachAnswer() {
        SettingsActivity activity = settings(SettingsActivity.class);
        // Drops the wallet settings intent from setup, so the checks below only see what the test
        // button starts.
        TestSupport.nextStarted(activity);
        activity.emailTestButtonTapped(null);
        // With no stored address, nothing is started and no snackbar is shown.
        assertNull(TestSupport.nextStarted(activity));
        assertNull(TestSupport.snackbarText(activity));

        // commit() rather than apply(), so the address is written before the tap reads it.
        emailPreferences.edit().putString("emailAddress", "tester@mail.example").commit();
        activity.emailTestButtonTapped(null);
        assertEquals("You must download an email client from the PlayStore.", TestSupport.snackbarText(activity));

        // Until some app takes ACTION_SEND, the screen asks for an email client instead of
        // sending.
        TestSupport.installEmailApp();
        activity.emailTestButtonTapped(null);
        assertEquals("Email was sent", TestSupport.snackbarText(activity));
        Intent sent = TestSupport.nextStarted(activity);
        assertEquals("tester@mail.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Test email", sent.getStringExtra(Intent.EXTRA_SUBJECT));

        // A new activity in the same application, so the stored address and the installed email
        // app still apply. Only the start throws.
        NotSendingSettingsActivity notSending = settings(NotSendingSettingsActivity.class);
        notSending.emailTestButtonTapped(null);
        assertTrue(TestSupport.snackbarText(notSending).startsWith("Email was not sent."));
    }
}
