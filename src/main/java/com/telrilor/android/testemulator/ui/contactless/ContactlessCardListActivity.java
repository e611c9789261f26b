/*
 * Shows contactless card profiles loaded from assets, filtered by a grouping chosen in a spinner.
 * onCreate loads every profile and builds the grouping list, whose first entry stands for all
 * groupings; a spinner selection runs filterCards, which refills the filtered list given to the
 * list adapter and then refreshes it through updateListView. The first refresh requests storage
 * permissions on API 32 and lower; a denied request, or a later refresh where the system reports a
 * rationale, swaps the list and spinner for an info layout. Each resume also registers the
 * card-unavailable receiver and, once per activity instance, asks the user to make this app the
 * default wallet app.
 */
package com.telrilor.android.testemulator.ui.contactless;

import com.google.android.material.snackbar.Snackbar;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.constants.ActivityConstants;
import com.telrilor.android.testemulator.constants.IntentConstants;
import com.telrilor.android.testemulator.ui.BaseActivity;
import com.telrilor.android.testemulator.ui.adapters.ContactlessCardListAdapter;
import com.telrilor.android.testemulator.ui.help.HelpActivity;
import com.telrilor.android.testemulator.ui.model.ContactlessCardProfile;
import com.telrilor.android.testemulator.util.AssetUtils;
import com.telrilor.android.testemulator.util.PaymentDefaultDetector;

import java.util.ArrayList;

public class ContactlessCardListActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Text for index 0 of cardGroupings; filterCards treats index 0 as no filter by its position,
     * not by comparing this text.
     */
    private final String ALL_CARD_NAMES = "All Card Names in Test Plans";
    private ArrayList<ContactlessCardProfile> allProfiles;
    /**
     * Handed to listAdapter once in onCreate; after that it is only cleared and refilled, never
     * reassigned, so the object given to the adapter is the one that changes.
     */
    private ArrayList<ContactlessCardProfile> filtered;
    private ArrayList<String> cardGroupings;
    private ContactlessCardListAdapter listAdapter;
    private ListView listView;
    private AssetUtils assetUtils;
    private Spinner spinner;
    private LinearLayout info;
    /**
     * Makes the first updateListView call request permissions; every later call checks for a
     * rationale instead.
     */
    private boolean askedForFilePermissions = false;

    private PaymentDefaultDetector paymentDefaultDetector;
    /**
     * Once set, no further default-app request is started for the life of this activity instance.
     */
    private boolean paymentDefaultRequested;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contactless_card_list);

        invalidateOptionsMenu();

        assetUtils = new AssetUtils();
        // Must run before the adapters are built, because it creates cardGroupings and filtered,
        // the data of the spinner and list adapters.
        loadAllProfiles();

        info = findViewById(R.id.infoLayout);
        spinner = findViewById(R.id.cardGroupSelectorSpinner);
        listView = findViewById(R.id.listViewCards);

        final ArrayAdapter<String> spinnerArrayAdapter =
                new ArrayAdapter<>(this, R.layout.spinner_dropdown_item, cardGroupings);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(this);

        listAdapter = new ContactlessCardListAdapter(this,
                R.layout.contactless_card_item, filtered);
        listView.setAdapter(listAdapter);

        // Because askedForFilePermissions is still false, this first refresh is the one that
        // requests storage permissions.
        updateListView();

        paymentDefaultDetector = new PaymentDefaultDetector(this);
    }

    private void checkFilePermissions() {
        // Runtime storage permissions are only requested on API 32 (12L) and lower; newer releases
        // skip this check entirely.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            boolean hadPermission = true;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                hadPermission = false;
            }

            if (!hadPermission) {
                // Both permissions are asked for together even if only one is missing; 101 is the
                // request code matched in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        101);
            }
        }
    }

    /**
     * Collects each distinct grouping in first-seen order after the all-names entry and fills
     * filtered with copies of every profile; for groupings A, B, A the spinner gets [all, A, B].
     * Duplicates are checked case-sensitively here, while filterCards matches case-insensitively.
     */
    private void loadAllProfiles() {
        allProfiles = assetUtils.getContactlessCardProfiles(this);
        cardGroupings = new ArrayList<>();

        cardGroupings.add(ALL_CARD_NAMES);

        // Error handling
        // If there were no contactless profiles found
        if ((allProfiles == null) || allProfiles.size() == 0) {
            // Both null and empty results show this Snackbar, but only null is then replaced by an
            // empty list, so the loop below and filterCards can iterate without a null check.
            Snackbar.make(findViewById(R.id.root), "Unable to load card profiles. Please see help.", Snackbar.LENGTH_LONG).show();
        }
        if (allProfiles == null) {
            allProfiles = new ArrayList<>();
        }
        filtered = new ArrayList<>(allProfiles.size());

        for (ContactlessCardProfile profile : allProfiles) {
            final String cardGrouping = profile.getGrouping();
            if (!cardGroupings.contains(cardGrouping)) {
                cardGroupings.add(cardGrouping);
            }
            filtered.add(profile.copy());
        }
    }

    /**
     * groupingIndex is a spinner position and must be within cardGroupings; index 0 keeps every
     * profile, any other index keeps profiles whose grouping equals that entry ignoring case. With
     * [all, A, B], index 2 keeps only grouping B.
     */
    private void filterCards(int groupingIndex) {
        String cardGrouping = cardGroupings.get(groupingIndex);
        // Cleared in place rather than replaced, so the adapter still holds the same list object.
        filtered.clear();

        // Filter on card grouping and replace contents of filtered
        if (groupingIndex == 0) {
            // Include all entries, copy all of them
            for (ContactlessCardProfile profile : allProfiles) {
                filtered.add(profile.copy());
            }
        } else {
            for (ContactlessCardProfile profile : allProfiles) {
                if (profile.getGrouping().equalsIgnoreCase(cardGrouping)) {
                    filtered.add(profile.copy());
                }
            }
        }

        updateListView();
    }

    /**
     * Refreshes the list and drives the permission flow: the first call requests permissions, and
     * later calls show the info layout when the system reports a rationale for reading storage
     * should be shown, which it does after the user has denied that permission.
     */
    private void updateListView() {
        listAdapter.notifyDataSetChanged();

        if (!askedForFilePermissions) {
            askedForFilePermissions = true;
            checkFilePermissions();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // User has denied permission for reading and writing. Alert the user
                alertUser();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the rationale check repeats each time the screen returns to the
        // front.
        updateListView();
        // The root is set before registering, so a broadcast arriving right after registration
        // already has a view for its Snackbar.
        cardUnavailableBroadcastReceiver.setRoot(findViewById(R.id.root));
        LocalBroadcastManager.getInstance(this).registerReceiver(cardUnavailableBroadcastReceiver,
                new IntentFilter(IntentConstants.CardUnavailableEventKey));

        checkPaymentDefault();
    }

    /**
     * On API above 34 asks for the wallet role through RoleManager; on 34 and lower opens the NFC
     * payment settings screen instead. Both report back to onActivityResult under
     * ROLE_WALLET_REQUEST.
     */
    private void checkPaymentDefault() {
        final boolean isS7WalletDefault = paymentDefaultDetector.isPTEDefaultAppForPayments();
        // Asked once a screen, so a declined request does not come back on every resume.
        if (!isS7WalletDefault && !paymentDefaultRequested) {
            paymentDefaultRequested = true;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                RoleManager roleManager = getSystemService(RoleManager.class);
                // If no RoleManager is returned, nothing is started, yet the request still counts
                // as made for this instance.
                if (roleManager != null) {
                    Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_WALLET);
                    startActivityForResult(intent, ActivityConstants.ROLE_WALLET_REQUEST);
                }
            } else {
                Intent intent = new Intent(Settings.ACTION_NFC_PAYMENT_SETTINGS);
                startActivityForResult(intent, ActivityConstants.ROLE_WALLET_REQUEST);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cardUnavailableBroadcastReceiver);
    }

    /**
     * position indexes cardGroupings, since the spinner adapter was built from that same list.
     */
    public void onItemSelected(AdapterView<?> parent, View theView, int position, long rowID) {
        // What we want to do is filter based on the item selected
        filterCards(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
     */
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    /**
     * Swaps the card list and spinner for the info layout; nothing in this class makes them
     * visible again.
     */
    private void alertUser() {
        listView.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);
        info.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            Intent viewEvent = new Intent(this, HelpActivity.class);
            // The help screen opens at the section for the contactless list view.
            viewEvent.putExtra(IntentConstants.HelpIndexExtraKey, IntentConstants.HelpIndexContactlessListView);
            startActivity(viewEvent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The NFC item is removed on this screen only; returning true keeps the rest of the menu
        // shown.
        menu.removeItem(R.id.menu_nfc);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        logPermissions(requestCode, permissions, grantResults);

        switch (requestCode) {
            // A granted first result only refreshes the list; any other result, including an empty
            // one, shows the info layout.
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    listAdapter.notifyDataSetChanged();
                } else {
                    // permission denied
                    alertUser();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The wallet request code answers the role or settings intent started in checkPaymentDefault.
        if (requestCode == ActivityConstants.ROLE_WALLET_REQUEST) {
            // Check to see if we are the new default app
            if (resultCode == RESULT_OK) {
                Snackbar.make(findViewById(R.id.root), " PTE app is now the default Wallet app", Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make(findViewById(R.id.root), " PTE app is not the default Wallet app. Please change it in Settings", Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
