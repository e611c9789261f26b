/*
 * Screen listing the QR test plans that are in effect, where each row opens that plan's QR list
 * through QRTestPlanAdapter. onCreate creates the AssetUtils before loading the plans, since
 * loadTestPlans reads effective dates through it, and then binds the resulting list to the
 * ListView. The options menu inherited from BaseActivity loses its QR entry here and gains a
 * handler for the help item.
 */
package com.telrilor.android.testemulator.ui.qr;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.constants.AssetConstants;
import com.telrilor.android.testemulator.constants.IntentConstants;
import com.telrilor.android.testemulator.ui.BaseActivity;
import com.telrilor.android.testemulator.ui.adapters.QRTestPlanAdapter;
import com.telrilor.android.testemulator.ui.help.HelpActivity;
import com.telrilor.android.testemulator.ui.model.QRTestPlan;
import com.telrilor.android.testemulator.util.AssetUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class QRTestPlanActivity extends BaseActivity {
    public static final String TAG = QRTestPlanActivity.class.getSimpleName();

    public ListView listView;
    public List<QRTestPlan> testPlans;
    public QRTestPlanAdapter adapter;
    public AssetUtils assetUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_test_plan);
        invalidateOptionsMenu();

        assetUtils = new AssetUtils();
        testPlans = loadTestPlans();

        listView = findViewById(R.id.listViewQRTestPlan);
        adapter = new QRTestPlanAdapter(this, R.layout.qr_testplan_item, testPlans);

        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        Timber.d(TAG, "onPrepareOptionsMenu");
        // Removes the QR item from whatever menu the base class built; removeItem does nothing if
        // that item is absent.
        menu.removeItem(R.id.menu_qr);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;

        final int id = item.getItemId();
        if (id == R.id.menu_help) {
            Timber.d(TAG, "need to handle the help menu");
            Intent helpIntent = new Intent(this, HelpActivity.class);
            helpIntent.putExtra(IntentConstants.HelpIndexExtraKey, 9);
            startActivity(helpIntent);
            returnValue = true;
        } else {
            // Any other item is left to BaseActivity, and its result is returned unchanged.
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }


    /**
     * Builds the list in the order of AssetConstants.QRTestPlans. A plan is kept when its
     * effective date is null or strictly earlier than now, so a plan dated in the future or at
     * exactly the current millisecond is left out. Example: at noon, a plan effective at 9 a.m.
     * the same day is kept and one effective tomorrow is skipped.
     */
    private List<QRTestPlan> loadTestPlans() {

        final ArrayList<QRTestPlan> testPlans = new ArrayList<>();
        Date currentDate = new Date();

        for (String testPlanName : AssetConstants.QRTestPlans) {
            Date testPlanEffectiveDate = assetUtils.getTestPlanEffectiveDate(this, testPlanName);
            QRTestPlan qrTestPlan = null;
            if (testPlanEffectiveDate == null) {
                // just add it if it's not available
                qrTestPlan = new QRTestPlan(testPlanName, generatePlanDisplayString(testPlanName), testPlanEffectiveDate);
            } else {
                // we don't display this plan as the effective date is in future
                if (currentDate.after(testPlanEffectiveDate)) {
                    Timber.d(TAG, "effective date " + testPlanEffectiveDate.toString() + " is after " + currentDate.toString());
                    qrTestPlan = new QRTestPlan(testPlanName, generatePlanDisplayString(testPlanName), testPlanEffectiveDate);
                }
            }

            // add the plan to the list -- if we have one...
            if (qrTestPlan != null) {
                testPlans.add(qrTestPlan);
            }
        }
        return testPlans;
    }

    /**
     * Appends the part of the name from its first 'v' onward, with underscores turned into dots.
     * For example, plan_v1_2 adds v1.2. A name with no 'v', or one that starts with 'v', gets the
     * fixed text alone.
     */
    private String generatePlanDisplayString(@NonNull String testPlanName) {
        String testPlanDisplay = "Amex Global QR Terminal Test Plan - Consumer Presented ";
        int index = testPlanName.indexOf("v");
        if (index > 0) {
            testPlanDisplay += testPlanName.substring(index).replace("_", ".");
        }
        // Removes every dash that is followed by a space, including the one inside the fixed
        // prefix.
        testPlanDisplay = testPlanDisplay.replace("- ", "");
        return testPlanDisplay;
    }
}
