/*
 * Settings screen that stores a validated email address for sharing log files, sends a test email
 * to it, and shows status icons for storage access and the default payment app. onCreate fills the
 * shared state: the static preferences, the email field and the payment detector. The button
 * handlers and onResume all rely on it having run first. onResume re-checks both statuses each
 * time the screen returns. When this app is not the default payment app, onResume also opens the
 * system payment settings.
 */
package com.telrilor.android.testemulator.ui.settings;

import com.google.android.material.snackbar.Snackbar;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.constants.EmailConstants;
import com.telrilor.android.testemulator.constants.IntentConstants;
import com.telrilor.android.testemulator.ui.BaseActivity;
import com.telrilor.android.testemulator.ui.help.HelpActivity;
import com.telrilor.android.testemulator.util.EmailUtility;
import com.telrilor.android.testemulator.util.PaymentDefaultDetector;

public class SettingsActivity extends BaseActivity {
	private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * The email preferences, assigned in onCreate and read by both email buttons.
     */
    private static SharedPreferences preferences;
	/**
	 * Looked up in onCreate; read on Set and used for its window token when the keyboard is
	 * hidden.
	 */
	private EditText editText;

	/**
	 * Built in onCreate; onResume asks it on every return to the screen whether this app is the
	 * payment default.
	 */
	private PaymentDefaultDetector paymentDefaultDetector;

	/**
	 * Empty text fails before the pattern is tried. An invalid entry leaves any previously stored
	 * address unchanged and only shows a warning.
	 */
	public void emailSetButtonTapped(View view) {
		String emailAddress = editText.getText().toString();
		boolean emailAddressIsValid = !TextUtils.isEmpty(emailAddress) && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
		if (emailAddressIsValid) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("emailAddress", emailAddress);
			// commit writes synchronously, so a Test tap right after reads the new address; its
			// boolean result is ignored.
			editor.commit();

			Snackbar snackbar = Snackbar.make(findViewById(R.id.root),
					emailAddress+" will be used for sharing log files.", Snackbar.LENGTH_LONG);
			snackbar.show();
		} else {
			Snackbar snackbar = Snackbar.make(findViewById(R.id.root),
					emailAddress+" does not appear to be valid. Please check and try again.", Snackbar.LENGTH_LONG);

			snackbar.show();
		}
		//Close the keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public void emailTestButtonTapped(View view) {
		// The default doubles as the "nothing saved" marker, so a stored address equal to it
		// (ignoring case) also sends nothing and shows no message.
		String emailAddress = preferences.getString("emailAddress", "nobody@mail.example");

		if (!emailAddress.equalsIgnoreCase("nobody@mail.example")) {
			EmailUtility emailUtility = new EmailUtility(SettingsActivity.this);
			String response = emailUtility.email(new String[]{emailAddress}, "Test email",
					"testing that the L3 test app can email a message.");

			// Only these three response strings produce a message; any other result from
			// EmailUtility is silent.
			if (response.equalsIgnoreCase("No email client present")) {
				Snackbar snackbar = Snackbar.make(findViewById(R.id.root),
						"You must download an email client from the PlayStore.", Snackbar.LENGTH_LONG
				);

				snackbar.show();
			} else if (response.equalsIgnoreCase("emailPrepared")) {
				Snackbar snackbar = Snackbar.make(findViewById(R.id.root),
						"Email was sent", Snackbar.LENGTH_LONG
				);

				snackbar.show();
			} else if (response.equalsIgnoreCase("Not sent")){
				Snackbar snackbar = Snackbar.make(findViewById(R.id.root),
						"Email was not sent. Please check your settings " +
								"and ensure that you can send and receive messages " +
								"in the email app you have chosen.", Snackbar.LENGTH_LONG
				);

				snackbar.show();
			}
		}
	}

	public void fileAccessButtonTapped(View view) {
		// The package URI makes the app-details screen open for this app, where the user can grant
		// storage permissions.
		final Uri uri = Uri.fromParts("package", getPackageName(), null);
		final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// The static field is reassigned on every onCreate, so the email handlers read whichever
		// instance created it last.
		preferences = getSharedPreferences(EmailConstants.EMAIL_PREFERENCES_NAME, MODE_PRIVATE);
		editText = findViewById(R.id.emailAddressET);
		// Forces onPrepareOptionsMenu to run so the settings item is dropped from this screen's
		// menu.
		invalidateOptionsMenu();
		paymentDefaultDetector = new PaymentDefaultDetector(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_help) {
			Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra(IntentConstants.HelpIndexExtraKey, IntentConstants.HelpIndexSettings);
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning true keeps the remaining items, such as help, visible.
		menu.removeItem(R.id.menu_settings);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		ImageView imageViewFileAccess = findViewById(R.id.imageViewFileAccess);
		Button button = findViewById(R.id.btnFileAccess);
		int sdkVersion = Build.VERSION.SDK_INT;
		// Up to API 32 both read and write permissions must be granted for the check icon. From
		// API 33 access is shown as granted and the button is disabled without checking.
		if (sdkVersion <= Build.VERSION_CODES.S_V2) {

			if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
					(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
				imageViewFileAccess.setImageDrawable(getDrawable(R.drawable.ic_dls_icon_check_filled));
				button.setEnabled(false);
			} else {
				imageViewFileAccess.setImageDrawable(getDrawable(R.drawable.ic_dls_icon_close_filled));
				button.setEnabled(true);
			}
		} else {
			imageViewFileAccess.setImageDrawable(getDrawable(R.drawable.ic_dls_icon_check_filled));
			button.setEnabled(false);
		}

		ImageView tapAndPay = findViewById(R.id.imageTapAndPay);

		// Because this runs on every resume, returning without changing the default reopens the
		// payment settings screen each time.
		if (!paymentDefaultDetector.isPTEDefaultAppForPayments()) {
			tapAndPay.setImageDrawable(getDrawable(R.drawable.ic_dls_icon_close_filled));

			// Above API 34 the wallet settings screen is tried first. If starting it throws, the
			// NFC payment settings open instead. A null RoleManager means neither screen is
			// opened.
			if (sdkVersion > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				RoleManager roleManager = getSystemService(RoleManager.class);
				if (roleManager != null) {
					try {
						final Intent intent = new Intent("android.settings.QUICK_ACCESS_WALLET_SETTINGS");
						startActivity(intent);
					} catch (Exception e) {
						final Intent intent = new Intent("android.settings.NFC_PAYMENT_SETTINGS");
						startActivity(intent);
					}
				}

			} else {
				final Intent intent = new Intent("android.settings.NFC_PAYMENT_SETTINGS");
				startActivity(intent);
			}
		} else {
			tapAndPay.setImageDrawable(getDrawable(R.drawable.ic_dls_icon_check_filled));
		}

	}

	/**
	 * Opens NFC payment settings directly, without the wallet attempt made in onResume.
	 */
	public void openTapAndPay(View view) {
		final Intent intent = new Intent("android.settings.NFC_PAYMENT_SETTINGS");
		startActivity(intent);
	}
}
