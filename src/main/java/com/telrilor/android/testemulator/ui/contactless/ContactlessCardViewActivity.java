/*
 * Presents one card variant from the starting intent, loads its XML card image from assets,
 * converts it to JSON and passes it to the card profile parser, then shows a tap-to-pay icon once
 * ready. Each resume rereads the variant, resets the active card through DatabaseHandler,
 * registers a receiver for the log-available broadcast and reloads the profile; each pause
 * unregisters it and resets again. When a log file name arrives, the screen switches to a
 * post-transaction state whose email button sends the log as an attachment, falling back to its
 * text in the message body. The cancel and email handlers both return the screen to the ready
 * state through updateUI.
 */
package com.telrilor.android.testemulator.ui.contactless;

import com.google.android.material.snackbar.Snackbar;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.constants.IntentConstants;
import com.telrilor.android.testemulator.hce.database.DatabaseHandler;
import com.telrilor.android.testemulator.ui.BaseActivity;
import com.telrilor.android.testemulator.ui.help.HelpActivity;
import com.telrilor.android.testemulator.ui.model.CardVariant;
import com.telrilor.android.testemulator.ui.model.FileInfo;
import com.telrilor.android.testemulator.util.AssetUtils;
import com.telrilor.android.testemulator.util.CardProfileParserUtility;
import com.telrilor.android.testemulator.util.EmailUtility;
import com.telrilor.android.testemulator.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class ContactlessCardViewActivity extends BaseActivity {

    private static final String TAG = ContactlessCardViewActivity.class.getSimpleName();

    CardVariant cardVariant;
    private AssetUtils assetUtils;
    private FileUtil fileUtil;
    private EmailUtility emailUtility;
    private TextView cardInfoTV;
    private TextView progressTV;
    private TextView testcaseTV;
    private ProgressBar progressBar;
    private ImageView contactlessIV;
    /**
     * Pretty-printed Header and Contactless sections; null after a JSON failure, which updateUI
     * treats as not ready.
     */
    private String jsonProfile;
    LinearLayout postTransactionLayout;
    private boolean statusVisible = false;
    /**
     * Set by mMessageReceiver and read by emailButtonTapped.
     */
    private String logFileName;
    /**
     * True only when parseJSON reported success; updateUI needs both this and a non-null
     * jsonProfile to show the tap icon.
     */
    private boolean ready = false;

    String testCase;


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contactless_card_view);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        progressTV = findViewById(R.id.progressTV);
        progressTV.setText("Enter test case name");

        cardInfoTV = findViewById(R.id.cardInfoTV);
        testcaseTV = findViewById(R.id.testCaseName);
        contactlessIV = findViewById(R.id.contactlessStatusIV);

        contactlessIV.setVisibility(View.GONE);
        postTransactionLayout = findViewById(R.id.postTransactionLayout);

        postTransactionLayout.setVisibility(View.GONE);
        assetUtils = new AssetUtils();
        invalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The variant is reread on every resume, so the screen always reflects the starting
        // intent's extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            cardVariant = getIntent().getParcelableExtra(IntentConstants.ContactlessCardVariantExtraKey, CardVariant.class);
        } else {
            cardVariant = getIntent().getParcelableExtra(IntentConstants.ContactlessCardVariantExtraKey);
        }
        TextView labelTV = findViewById(R.id.cardNameTV);
        // cardVariant must be present in the intent; label and expiry come straight from it.
        labelTV.setText(cardVariant.getLabel());
        TextView expiryTV = findViewById(R.id.cardExpiryTV);
        expiryTV.setText(cardVariant.getExpiry());

        ImageView infoIV = findViewById(R.id.cardInfoIV);
        infoIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View theView) {
                AlertDialog.Builder builder = new AlertDialog.Builder(theView.getContext());
                builder.setTitle(cardVariant.getLabel());
                builder.setMessage(cardVariant.getInfo());
                builder.setCancelable(true);

                builder.setNegativeButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });

        IntentFilter filter = new IntentFilter(IntentConstants.LogAvailableEventKey);
        // Registered here and unregistered in onPause, so logs are only picked up while this
        // screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);

        // Resets the active card on every resume; onPause runs the same reset, so each return to
        // the screen starts a new registration.
        DatabaseHandler.getHelper(this).onNewCardRegistration();

        Snackbar.make(findViewById(R.id.root), "Active card has been reset", Snackbar.LENGTH_LONG).show();

        // Runs after the reset above, so the profile is read and parsed again each time the screen
        // returns.
        loadProfile();
    }

    private void loadProfile() {
        progressTV.setText("Reading file...");

        // The test id defaults to 1 when none is stored and is zero-padded to six digits: 42 gives
        // TEST_000042. Nothing in this class changes the stored value.
        final int testId = getSharedPreferences("testIDPreferences", MODE_PRIVATE).getInt("testID", 1);

        testCase = "TEST_" + String.format("%06d", testId);
        testcaseTV.setText(testCase);
        progressBar.setVisibility(View.VISIBLE);

        // The variant path plus .xml is resolved under the L3TG EP Card Images asset folder.
        final String fileName = cardVariant.getPath() + ".xml";
        final String completeFilePath = assetUtils.constructPath("L3TG EP Card Images", fileName);

        String xml = assetUtils.getXMLFile(this, completeFilePath);

        // A null or empty file stops here: the progress bar hides and updateUI is not scheduled.
        if ((xml == null) || xml.equalsIgnoreCase("")) {
            Snackbar.make(findViewById(R.id.root), "Unable to load " + cardVariant.getPath() + " file.", Snackbar.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
        } else {
            progressTV.setText("Parsing file...");

            CardProfileParserUtility cardProfileParserUtility = new CardProfileParserUtility(this);
            try {
                // A missing EMVCoL3CardImage root, or a missing Header or Contactless section
                // below, throws JSONException and lands in the catch.
                JSONObject normalJSON = XML.toJSONObject(xml).getJSONObject("EMVCoL3CardImage");
                ready = cardProfileParserUtility.parseJSON(normalJSON);
                if (ready) {
                    // Card info for this test case is only added when parsing reported success.
                    cardProfileParserUtility.addCardInfo(cardVariant, testCase);
                }
                JSONObject headerJSON = normalJSON.getJSONObject("Header");
                JSONObject contactlessJSON = normalJSON.getJSONObject("Contactless");
                // Set even when ready is false; updateUI then replaces it with its failure text.
                progressTV.setText("Ready to tap");
                // toString(3) indents nested JSON by three spaces per level.
                jsonProfile = "Header: " + headerJSON.toString(3);
                jsonProfile = jsonProfile + "\n" + "Contactless:\n" + contactlessJSON.toString(3);
            } catch (JSONException e) {
                // A null profile makes updateUI show the failure state even though ready may
                // already have been set true before Header or Contactless failed.
                jsonProfile = null;
                e.printStackTrace();
            }

            // Now, wait a tiny bit before we change the UI
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    updateUI();
                }
            };
            // The no-argument Handler uses the current thread's looper, here the main thread since
            // loadProfile runs from onResume; updateUI runs 500 ms later.
            handler.postDelayed(runnable, 500);
        }
    }

    /**
     * Returns the screen to its pre-transaction state: hides progress and the post-transaction
     * layout, restores the tap icon, and shows it only when both jsonProfile and ready hold.
     */
    private void updateUI() {
        progressBar.setVisibility(View.GONE);
        postTransactionLayout.setVisibility(View.GONE);
        contactlessIV.setImageDrawable(getDrawable(R.drawable.ic_dls_icon_tap_to_pay));
        if ((jsonProfile == null) || !ready) {
            progressTV.setText("D1ED");
            contactlessIV.setVisibility(View.GONE);
        } else {
            contactlessIV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to the post-transaction state with a check icon; on API 32 and lower the email
     * button is disabled unless both storage permissions are granted. No method in this class
     * enables it again.
     */
    private void updateUIForEmailing() {
        postTransactionLayout.setVisibility(View.VISIBLE);
        contactlessIV.setImageDrawable(getDrawable(R.drawable.ic_dls_icon_check_filled));

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            // Disable the email button without read and write
            // external storage permissions
            final int permissionStatusRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            final int permissionStatusWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if ((permissionStatusRead != PackageManager.PERMISSION_GRANTED) ||
                    (permissionStatusWrite != PackageManager.PERMISSION_GRANTED)) {
                Button emailProfileButton = findViewById(R.id.btnEmailProfile);
                emailProfileButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        DatabaseHandler noticeHandler = DatabaseHandler.getHelper(this);
        // The same reset as in onResume runs here.
        noticeHandler.onNewCardRegistration();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            Intent viewEvent = new Intent(this, HelpActivity.class);
            viewEvent.putExtra(IntentConstants.HelpIndexExtraKey, IntentConstants.HelpIndexContactlessView);
            startActivity(viewEvent);
            return true;
        } else if (item.getItemId() == R.id.menu_nfc) {
            // Closes this screen, then still falls through to the superclass handler.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps every menu item, unlike the list screen, which removes the NFC item.
        return true;
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so this receiver can change views
     * directly.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra leaves logFileName null.
            final String fileName = intent.getStringExtra(IntentConstants.LogAvailableKey);
            logFileName = fileName;

            updateUIForEmailing();
        }
    };

    public void cancelTapped(View theView) {
        updateUI();
    }

    /**
     * Tries the log as an attachment first; if that throws, returns null or returns Not sent, the
     * file's contents are read and sent in the message body, and a second Not sent shows a
     * Snackbar about configuring email. The screen returns to the ready state either way.
     */
    public void emailButtonTapped(View theView) {
        if (fileUtil == null) {
            fileUtil = new FileUtil(this);
        }

        // logFileName must already have been set by the log-available broadcast before this runs.
        FileInfo fileinfo = fileUtil.getFileInfoFromLogFileName(logFileName);
        if (emailUtility == null) {
            emailUtility = new EmailUtility(this);
        }

        final String fileNameOnly = fileinfo.getFileName();
        final String logCreationInfo = "Amex L3 app log file created on: " + fileinfo.getLastModified() +
                " size: " + fileinfo.getSize();
        final Uri uriForContent = fileUtil.getUriForFileInfo(fileinfo);

        String status = null;
        // Exceptions are swallowed here, leaving status null, which sends control into the
        // message-body fallback below.
        try {
            status = emailUtility.emailLogFileToDefaultAddress(fileNameOnly, logCreationInfo, uriForContent);
        } catch (Exception exc) {

        }

        if ((status == null) || (status.equalsIgnoreCase("Not sent"))) {
            // Read the contents of the file into memory, then send it
            String log = fileUtil.getFileContents(fileinfo);

            // Send the contents in body
            status = emailUtility.emailLogFileInMessageToDefaultAddress(fileNameOnly,
                    logCreationInfo,
                    log);

            if (status.equalsIgnoreCase("Not sent")) {
                Snackbar.make(findViewById(R.id.root), "You must configure your email client app in the phone Settings screen", Snackbar.LENGTH_LONG).show();
            }
        }

        updateUI();
    }
}
