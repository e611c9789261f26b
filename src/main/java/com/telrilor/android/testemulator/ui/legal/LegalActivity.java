package com.telrilor.android.testemulator.ui.legal;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.ui.BaseActivity;

/**
 * class to act as the controller and view for the 'Legal' page.
 */
public class LegalActivity extends BaseActivity {
    private static final String TAG = "LegalActivity";

    /**
     * boolean to indicate that the EULA text should be visible or hidden.
     */
    private boolean eulaVisible = false;
    /**
     * boolean to indicate that the Additional software text should be visible or hidden.
     */
    private boolean additionalSoftwareVisible = false;
    /**
     * boolean to indicate that the Terms of Service text should be visible or hidden.
     */
    private boolean termsOfServiceVisible = false;
    /**
     * boolean to indicate that the Privacy Policy text should be visible or hidden.
     */
    private boolean privacyVisible = false;

//    *** public methods ***********************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************

    /**
     * method called when the Activity is created.
     *
     * @param savedInstanceState the state of the Activity, or null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
    }

    /**
     * method called when the action bar menu is created.
     *
     * @param menu the menu for the action bar.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Help and Legal are removed so this page offers neither a help entry nor a link to
        // itself.
        menu.removeItem(R.id.menu_help);
        menu.removeItem(R.id.menu_legal);
        return true;
    }

    /**
     * method called when the 'return to table of contents' link is tapped.
     *
     * @param view the view that was tapped.
     */
    public void returnToTocTapped(View view) {
        View targetView = findViewById(R.id.eulaHeaderTitle);
        // Asking the parent to focus the header makes a scrolling ancestor bring it into view;
        // this works only if the header's direct parent passes the request up to that scroll
        // container.
        targetView.getParent().requestChildFocus(targetView, targetView);
    }

    /**
     * method called when any EULA TOC section heading is tapped.  It will scroll the EULA section into view on the screen.
     *
     * @param view the view that was tapped.
     */
    public void tocHeadingTapped(View view) {
        View targetView = null;
        // Every TOC heading shares this one handler, and the tapped view's id picks the section; a
        // new heading needs both a layout entry and a case here.
        switch (view.getId()) {
            case R.id.eula_toc_1:
                targetView = findViewById(R.id.eula_sec_1);
                break;

            case R.id.eula_toc_2:
                targetView = findViewById(R.id.eula_sec_2);
                break;

            case R.id.eula_toc_3:
                targetView = findViewById(R.id.eula_sec_3);
                break;

            case R.id.eula_toc_4:
                targetView = findViewById(R.id.eula_sec_4);
                break;

            case R.id.eula_toc_5:
                targetView = findViewById(R.id.eula_sec_5);
                break;

            case R.id.eula_toc_6:
                targetView = findViewById(R.id.eula_sec_6);
                break;

            case R.id.eula_toc_7:
                targetView = findViewById(R.id.eula_sec_7);
                break;

            case R.id.eula_toc_8:
                targetView = findViewById(R.id.eula_sec_8);
                break;

            case R.id.eula_toc_9:
                targetView = findViewById(R.id.eula_sec_9);
                break;

            case R.id.eula_toc_10:
                targetView = findViewById(R.id.eula_sec_10);
                break;

            case R.id.eula_toc_11:
                targetView = findViewById(R.id.eula_sec_11);
                break;

            case R.id.eula_toc_12:
                targetView = findViewById(R.id.eula_sec_12);
                break;

            case R.id.eula_toc_13:
                targetView = findViewById(R.id.eula_sec_13);
                break;

            case R.id.eula_toc_14:
                targetView = findViewById(R.id.eula_sec_14);
                break;

            case R.id.eula_toc_15:
                targetView = findViewById(R.id.eula_sec_15);
                break;

        }
        // An id with no case leaves targetView null and the tap does nothing; a case whose section
        // view is missing from the layout also ends up null here.
        if (targetView != null) {
            // The same scroll-by-focus step as the return link: the section's parent forwards the
            // request so the section is scrolled into view.
            targetView.getParent().requestChildFocus(targetView, targetView);
        }
    }

    /**
     * method to toggle the visibility of the additional required software text.
     *
     * @param v the view that was tapped.
     */
    public void toggleAdditionalSoftwareTapped(View v) {
        additionalSoftwareVisible = !additionalSoftwareVisible;
        TextView tv = findViewById(R.id.additionalTextTV);
        tv.setVisibility(additionalSoftwareVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * method to toggle the visibility of the EULA text.
     *
     * @param v the view that was tapped.
     */
    public void toggleEulaTapped(View v) {
        // The EULA is toggled as a whole layout, so its TOC links and sections only scroll into
        // view while it is visible.
        eulaVisible = !eulaVisible;
        View layout = findViewById(R.id.eulaLayout);
        layout.setVisibility(eulaVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * method to toggle the visibility of the Privacy Policy text.
     *
     * @param v the view that was tapped.
     */
    public void togglePrivacyTapped(View v) {
        privacyVisible = !privacyVisible;
        TextView tv = findViewById(R.id.privacyTextTV);
        tv.setVisibility(privacyVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * method to toggle the visibility of the Terms of Service text.
     *
     * @param v the view that was tapped.
     */
    public void toggleTermsOfServiceTapped(View v) {
        termsOfServiceVisible = !termsOfServiceVisible;
        TextView tv = findViewById(R.id.termsOfServiceTextTV);
        tv.setVisibility(termsOfServiceVisible ? View.VISIBLE : View.GONE);
    }


}
