package com.telrilor.android.testemulator.ui.logs;

import com.google.android.material.snackbar.Snackbar;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telrilor.android.testemulator.R;
import com.telrilor.android.testemulator.constants.IntentConstants;
import com.telrilor.android.testemulator.ui.BaseActivity;
import com.telrilor.android.testemulator.ui.help.HelpActivity;
import com.telrilor.android.testemulator.ui.model.FileInfo;
import com.telrilor.android.testemulator.util.EmailUtility;
import com.telrilor.android.testemulator.util.FileUtil;

/**
 * class to act as the controller and view for the 'View saved log file' page.
 */
public class LogViewerActivity extends BaseActivity {
    private static final String TAG = "LogViewerActivity";

    /**
     * EmailUtility class used to add log contents as attachments and allow the user to send them via email.
     */
    private EmailUtility emailUtility;

    /**
     * FileUtil class used to delete files and get their contents.
     */
    private FileUtil fileUtil;

    /**
     * FileInfo object containing information about the saved log file.
     */
    private FileInfo fileInfo;

    /**
     * String containing the contents of the file to display.
     */
    private String log;

//    *** private methods **********************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************

    /**
     * method that will delete the current log file and call finish to return to the ListView.
     */
    private void deleteLog() {
        fileUtil.delete(fileInfo);
        // Finishing returns to the list, whose onResume reloads the files, so the deleted log is
        // gone from the list.
        finish();   // Return to the list.
    } // deleteLog

//    *** public methods ***********************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************

    /**
     * method called when the 'Delete' button is tapped.  It will get confirmation from the user, then delete the saved log and update the display.
     * @param view the view that was tapped.
     */
    public void deleteLogTapped(View view) {
        //Build an alert for the user to confirm the deletion
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete " + this.fileInfo.getFileName() + "?");
        builder.setMessage("Tap 'Delete' to delete " + this.fileInfo.displayName() + "\nNote: This cannot be undone.");
        builder.setCancelable(true);

        builder.setPositiveButton(
            R.string.delete_button_title,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    deleteLog();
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

    /**
     * method that is called when the Activity is created.
     *
     * @param savedInstanceState the state of the Activity, or null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_view);
        invalidateOptionsMenu();
        //Get the file path from the Intent
        Intent intent = getIntent();
        // The "FileInfo" extra must be present; without it fileInfo is null, and reading the
        // contents or the display name below fails.
        fileInfo = intent.getParcelableExtra(IntentConstants.LogInfoExtraKey);
        fileUtil = new FileUtil(this);
        // The contents are read once here and kept in log; that same text is used later as the
        // email body if sending as an attachment fails.
        log = fileUtil.getFileContents(fileInfo);
        TextView tv = findViewById(R.id.logNameTV);
        tv.setText(fileInfo.displayName());
        tv = findViewById(R.id.logTV);
        tv.setText(log);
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
            nextActivity.putExtra(IntentConstants.HelpIndexExtraKey, IntentConstants.HelpIndexLogView);
            startActivity(nextActivity);
            return true;
        }
        // The Logs menu item finishes this page to go back to the list, which already exists under
        // it, and then still passes the item to the parent class.
        if(item.getItemId() == R.id.menu_logs){
            //Exit from this page to the list
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * method called when the action bar menu is created.
     *
     * @param menu the menu for the action bar.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Nothing is removed, so every action bar entry stays available on this page, Logs
        // included.
        return true;
    }

    /**
     * method called when the action bar's 'Email' button is tapped.  The method tries to
     * send the log file as an email file attachment and, failing that, as email body text.
     * If that fails, it's possible for the user to enter an email address in the Settings page.
     * @param view the view that was tapped.
     */
    public void sendButtonTapped(View view) {
        // The EmailUtility is made on first send and then kept for later taps.
        if (this.emailUtility == null) {
            this.emailUtility = new EmailUtility(this);
        }
        String fileName = fileInfo.getFileName();
        String message = "Amex L3 app log file created on: " + fileInfo.getLastModified() + " size: " + fileInfo.getSize();
        Uri uri = this.fileUtil.getUriForFileInfo(fileInfo);
        String result = null;
        // Any exception from sending the attachment is ignored, and the code falls back to sending
        // the log text in the message body.
        try {
            result = emailUtility.emailLogFileToDefaultAddress(fileName, message, uri);
        } catch (Exception e) {
            //Ignore and try sending the log in the message body
        }
        // A null result (from an exception) and "Not sent" (compared ignoring case) both trigger
        // the fallback of sending the text in the body.
        if (result == null || result.equalsIgnoreCase("Not sent")) {
            //Email the message to the configured address
            result = emailUtility.emailLogFileInMessageToDefaultAddress(fileName, message, this.log);
            if (result.equalsIgnoreCase("Not sent")) {
                // The user is told to set an email address only when both the attachment and body
                // attempts report "Not sent".
                Snackbar.make(findViewById(R.id.root), "You must configure email in the Settings screen", Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
