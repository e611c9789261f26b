/*
 * Lists the variants of one contactless card profile, which arrives as a Parcelable extra on the
 * starting intent. While the screen is in front, the inherited cardUnavailableBroadcastReceiver is
 * registered so a card-unavailable broadcast shows a Snackbar here.
 */
package com.telrilor.android.testemulator.ui.contactless;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.constants.IntentConstants;
import com.telrilor.android.testemulator.ui.BaseActivity;
import com.telrilor.android.testemulator.ui.adapters.ContactlessCardVariantListAdapter;
import com.telrilor.android.testemulator.ui.model.ContactlessCardProfile;
import com.telrilor.android.testemulator.util.AssetUtils;

public class ContactlessCardChoiceActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate; its variant list is the data behind the list adapter.
     */
    private ContactlessCardProfile profile;
    private ContactlessCardVariantListAdapter listAdapter;
    private ListView listView;
    private AssetUtils assetUtils;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contactless_card_choice);

        // On API 33 and later the typed getParcelableExtra overload is used; older releases only
        // offer the untyped one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            profile = getIntent().getParcelableExtra(IntentConstants.ContactlessCardExtraKey, ContactlessCardProfile.class);
        } else {
            profile = getIntent().getParcelableExtra(IntentConstants.ContactlessCardExtraKey);
        }
        listView = findViewById(R.id.listViewCardVariants);
        // profile must be present in the intent here, since its variants are read straight away to
        // build the adapter.
        listAdapter = new ContactlessCardVariantListAdapter(this,
                R.layout.contactless_card_choice_item, profile.getVariants());

        listView.setAdapter(listAdapter);

        updateListView();
    }

    private void updateListView() {
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root is set again on each resume so the Snackbar attaches to this screen's view
        // before the receiver is registered; onPause unregisters it, keeping register and
        // unregister paired.
        cardUnavailableBroadcastReceiver.setRoot(findViewById(R.id.root));
        LocalBroadcastManager.getInstance(this).registerReceiver(cardUnavailableBroadcastReceiver,
                new IntentFilter(IntentConstants.CardUnavailableEventKey));
    }

    public void cardOneTapped(View theView) {
    }

    public void cardTwoTapped(View theView) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause means card-unavailable broadcasts are not shown while another
        // screen is in front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cardUnavailableBroadcastReceiver);
    }
}
