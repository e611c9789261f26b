/*
 * Offers two entry points into the contactless screens: one handler opens the card choice screen
 * and the other the test plan card list, each through an intent carrying no extras.
 */
package com.telrilor.android.testemulator.ui.contactless;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.ui.BaseActivity;

public class ContactlessChoiceActivity extends BaseActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contactless_choice);
    }

    /**
     * Takes a View, the signature Android requires for handlers bound through a layout onClick
     * attribute.
     */
    public void contactlessCardButtonTapped(View theView) {
        // Start the contactless card choice activity
        Intent startContactlessCardChoiceActivity = new Intent(this,
                ContactlessCardChoiceActivity.class);
        startActivity(startContactlessCardChoiceActivity);
    }

    public void contactlessTestPlanButtonTapped(View theView) {
        // Start the contactless list activity
        Intent startContactlessTestPlanActivity = new Intent(this,
                ContactlessCardListActivity.class);
        startActivity(startContactlessTestPlanActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
