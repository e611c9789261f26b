package com.telrilor.android.testemulator.ui.logs;

import com.google.android.material.snackbar.Snackbar;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.constants.IntentConstants;
import com.telrilor.android.testemulator.ui.BaseActivity;
import com.telrilor.android.testemulator.ui.adapters.LogListAdapter;
import com.telrilor.android.testemulator.ui.help.HelpActivity;
import com.telrilor.android.testemulator.ui.model.FileInfo;
import com.telrilor.android.testemulator.util.FileUtil;

import java.util.List;

/**
 * class to act as the controller and view for the 'List of Contactless logs' page.
 */
public class LogListViewerActivity extends BaseActivity {
    private static final String TAG = "LogListViewerActivity";

    /**
     * boolean set to true after having asked the user for file permissions so that the code does not keep asking for permission.
     */
    private boolean askedForFilePermissions = false;

    /**
     * LinearLayout that contains the information shown to the user when there are no logs.
     */
    private LinearLayout info;

    /**
     * ListView that displays a list of the saved logs.
     */
    private ListView listView;

    /**
     * adapter used to bind data to the display of a savedLog.
     */
    private LogListAdapter adapter;

    /**
     * FileUtil used to manage and operate on the saved log files.
     */
    private FileUtil fileUtil;

    /**
     * List of FileInfo objects that provide information about the saved logs.
     */
    private List<FileInfo> logList;

    /**
     * BroadcastReceiver used to detect "LogEvent" broadcasts.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        /**
         * method that is called when a log event is broadcast.  Initiates updating the ListView.
         * @param context the current Context
         * @param intent event that was broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Got a LogEvent event.
            updateList();
        } // onReceive(Context, Intent)
    };

//    *** private methods **********************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************

    /**
     * method to alert the user that the app does not have permission to access the logs or that there are no logs available to display.
     */
    private void alertUser() {
        listView.setVisibility(View.GONE);
        info.setVisibility(View.VISIBLE);
    }

    /**
     * method that checks that the app is permitted to access the external storage for reading from and writing to.  If those permissions have not been granted, this method will ask the user to grant them.
     */
    private void checkFilePermissions() {
        // Both read and write access must be granted; if either one is missing, both are asked for
        // in a single prompt.
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED) {
            //If not, ask for permissions
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    101);
        }
    }

    /**
     * method that will delete all the stored logs files and update the ListView.
     */
    private void deleteAllLogs() {
        FileUtil fileUtil = new FileUtil(this);
        // The message bar appears only when at least one file was deleted; deleting nothing leaves
        // the screen as it is, with no refresh.
        int deleted = fileUtil.deleteAllLogs();
        if (deleted > 0) {
            updateList();
            Snackbar.make(findViewById(R.id.root), "Deleted " + deleted + " log files", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * method that updates the ListView with any saved logs.
     */
    private void updateList() {
        // The info panel is hidden first so that a list that loads correctly never shows it as
        // well; alertUser shows it again when needed.
        info.setVisibility(View.GONE);
        //Get the saved log files
        logList = fileUtil.fileInfoList();
        // Above API level 32 (Android 13 onward) the flag is forced true, so the code below never
        // shows a prompt and a null list goes straight to the info panel.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            //From Android 13 on, storage permissions are not requested
            askedForFilePermissions = true;
        }
        //If no known list or permission
        if (logList == null && !askedForFilePermissions) {
            //Ask for permission
            askedForFilePermissions = true;
            checkFilePermissions();
            // The return leaves the list as it was; onRequestPermissionsResult either refills it
            // or shows the info panel once the user answers.
            return;
        }
        //If there wasn't even permission
        if (logList == null) {
            //alert the user
            alertUser();
            return;
        }
        //List the log files
        listView.setVisibility(View.VISIBLE);
        // A new adapter is built on each refresh instead of updating the old one, so the list
        // always shows the latest result of fileInfoList.
        adapter = new LogListAdapter(this, R.layout.log_item_view, logList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * method called when the 'Delete all logs' button is tapped.  It will get confirmation from the user, then delete all saved logs and update the display.
     * @param view the view that was tapped.
     */
    public void deleteAllTapped(View view) {
        //Build an alert for the user to confirm the deletion
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete all logs?");
        builder.setMessage("Tap 'Delete' to delete all logs.\nNote: This cannot be undone.");
        builder.setCancelable(true);

        builder.setPositiveButton(
                R.string.delete_all_button_title,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteAllLogs();
                    }
                });

        builder.setNegativeButton(
                R.string.cancel_button_title,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

//    *** public methods ***********************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************

    /**
     * method that is called when the Activity is created.
     *
     * @param savedInstanceState the state of the Activity, or null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_list);
        // Rebuilding the menu lets onPrepareOptionsMenu remove the Logs entry while this list is
        // shown.
        invalidateOptionsMenu();
        this.listView = findViewById(R.id.listViewLogs);
        this.info = findViewById(R.id.infoLayout);
        fileUtil = new FileUtil(this);
    }

    /**
     * method called when a button on the action bar is tapped.
     * @param item the menu button that was tapped.
     * @return true if the Help menu option was tapped, otherwise returns the response from the parent method.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            //Launch the help activity
            Intent nextActivity = new Intent(this, HelpActivity.class);
            nextActivity.putExtra(IntentConstants.HelpIndexExtraKey, IntentConstants.HelpIndexLogListView);

            startActivity(nextActivity);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * method called when the Activity is sent to the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        // This unregister pairs with the register in onResume; both have to stay in these two
        // methods so the receiver is never registered twice or left registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * method called when the action bar menu is created.
     *
     * @param menu the menu for the action bar.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.removeItem(R.id.menu_logs);
        return true;
    }

    /**
     * method called when the user answers a permissions prompt.  Updates the UI in response to the answer.
     *
     * @param requestCode  the requestCode passed in the original requestPermissions call.
     * @param permissions  the permissions requested.
     * @param grantResults the results that the user provided.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        logPermissions(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            //An interrupted request delivers no results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateList();
            } else {
                alertUser();
            }
        }
    }

    /**
     * method called when the Activity is restored and brought to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateList();
        // The receiver is registered only while the Activity is in the foreground and removed in
        // onPause, so "LogEvent" broadcasts sent while paused are missed; onResume calls
        // updateList to catch up on them.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(IntentConstants.LogAvailableEventKey));
    }
}
