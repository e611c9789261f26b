/*
 * Lists the QR test profiles found in the app's assets. onCreate inflates the layout, creates the
 * AssetUtils helper, builds one QRTestCase per directory name returned by getQRDirectories, and
 * hands that list to QRTestCaseListAdapter. invalidateOptionsMenu leads to onPrepareOptionsMenu,
 * which drops the menu entry for this same screen, while the help item opens HelpActivity at the
 * QR-selection page.
 */
package com.telrilor.android.testemulator.ui.qr;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.constants.IntentConstants;
import com.telrilor.android.testemulator.ui.BaseActivity;
import com.telrilor.android.testemulator.ui.adapters.QRTestCaseListAdapter;
import com.telrilor.android.testemulator.ui.help.HelpActivity;
import com.telrilor.android.testemulator.ui.model.QRTestCase;
import com.telrilor.android.testemulator.util.AssetUtils;

import java.util.ArrayList;
import java.util.List;

public class QRListActivity extends BaseActivity {
    private static final String TAG = QRListActivity.class.getSimpleName();

    private QRTestCaseListAdapter adapter;
    private AssetUtils assetUtils;
    private ListView listView;
    private List<QRTestCase> testCases;

    /**
     * Each directory's profile text is read once under the fixed root folder, and both the info
     * string and the Base64 payload are extracted from that text; the QRTestCase keeps the full
     * path but uses the bare directory name as its test case name. The list follows the order
     * getQRDirectories returns and is empty when it returns no names.
     */
    private List<QRTestCase> loadTestCases() {
        List<QRTestCase> testCases = new ArrayList<>();
        for (String directoryName : assetUtils.getQRDirectories(this)) {
            String fullDirectoryName = "QR Code Profiles_v1.1/" + directoryName;
            final String fullInfo = assetUtils.getProfileTextForDirectory(this, fullDirectoryName);
            final String testCaseInfo = assetUtils.getProfileAID(fullInfo);
            final String base64 = assetUtils.getBase64TextFromFullInfo(fullInfo);
            final QRTestCase testCase = new QRTestCase(fullDirectoryName, directoryName, testCaseInfo, fullInfo, base64);
            testCases.add(testCase);
        }

        return testCases;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_list);
        invalidateOptionsMenu();

        // Must exist before loadTestCases runs, since that method uses it for every directory.
        assetUtils = new AssetUtils();

        listView = findViewById(R.id.listViewQR);

        testCases = loadTestCases();

        adapter = new QRTestCaseListAdapter(this, R.layout.qr_testcase_item_view, testCases);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            Intent helpIntent = new Intent(this, HelpActivity.class);
            helpIntent.putExtra(IntentConstants.HelpIndexExtraKey, IntentConstants.HelpIndexQRCodeSelection);
            startActivity(helpIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Remove the QR Code profiles menu item when we *are* the QR profiles activity
        menu.removeItem(R.id.menu_qr);
        return true;
    }
}
