package com.telrilor.android.testemulator.ui.faq;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.ui.BaseActivity;

/**
 * class to act as the controller and view for the 'Frequently Asked Questions' page.
 */
public class FAQActivity extends BaseActivity {
    private static final String TAG = "FAQActivity";

    /**
     * boolean to indicate that FAQ1 should be visible or hidden.
     */
    private boolean faq1Visible = false;

    /**
     * boolean to indicate that FAQ2 should be visible or hidden.
     */
    private boolean faq2Visible = false;

    /**
     * boolean to indicate that FAQ3 should be visible or hidden.
     */
    private boolean faq3Visible = false;

    /**
     * boolean to indicate that FAQ4 should be visible or hidden.
     */
    private boolean faq4Visible = false;

//    *** public methods ***********************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************

    /**
     * method that is called when the Activity is created.
     *
     * @param savedInstanceState the state of the Activity, or null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The four visibility flags are not saved in the Bundle, so after the Activity is
        // recreated every answer starts hidden again.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
    }

    /**
     * method called when the action bar menu is created.
     *
     * @param menu the menu for the action bar.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Help and FAQ are taken out of the action bar here, so this page cannot open itself
        // again; returning true keeps the rest of the menu shown.
        menu.removeItem(R.id.menu_help);
        menu.removeItem(R.id.menu_faq);
        return true;
    }


    /**
     * method called when the first question is tapped.
     *
     * @param view the view that was tapped.
     */
    public void toggleFAQ1Tapped(View view) {
        // Each toggle flips its own flag first and then applies it, so the first tap shows the
        // answer (flag starts false) and the next tap hides it again; the flag and the view stay
        // in step only if the layout starts each section hidden.
        faq1Visible = !faq1Visible;
        LinearLayout layout = findViewById(R.id.faq_1);
        // GONE rather than INVISIBLE, so a hidden answer takes no space and the questions below
        // move up.
        layout.setVisibility(faq1Visible ? View.VISIBLE : View.GONE);
    }


    /**
     * method called when the second question is tapped.
     *
     * @param view the view that was tapped.
     */
    public void toggleFAQ2Tapped(View view) {
        faq2Visible = !faq2Visible;
        LinearLayout layout = findViewById(R.id.faq_2);
        layout.setVisibility(faq2Visible ? View.VISIBLE : View.GONE);
    }

    /**
     * method called when the third question is tapped.
     *
     * @param view the view that was tapped.
     */
    public void toggleFAQ3Tapped(View view) {
        faq3Visible = !faq3Visible;
        LinearLayout layout = findViewById(R.id.faq_3);
        layout.setVisibility(faq3Visible ? View.VISIBLE : View.GONE);
    }

    /**
     * method called when the fourth question is tapped.
     *
     * @param view the view that was tapped.
     */
    public void toggleFAQ4Tapped(View view) {
        faq4Visible = !faq4Visible;
        LinearLayout layout = findViewById(R.id.faq_4);
        layout.setVisibility(faq4Visible ? View.VISIBLE : View.GONE);
    }

}
