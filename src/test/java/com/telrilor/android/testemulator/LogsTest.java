package com.telrilor.android.testemulator;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telrilor.android.testemulator.constants.EmailConstants;
import com.telrilor.android.testemulator.ui.contactless.ContactlessCardViewActivity;
import com.telrilor.android.testemulator.ui.logs.LogListViewerActivity;
import com.telrilor.android.testemulator.ui.logs.LogViewerActivity;
import com.telrilor.android.testemulator.ui.model.FileInfo;
import com.telrilor.android.testemulator.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests the log list, the log view, emailing a log and emailing a new log from the card view. Each
 * test starts from a fresh process with an email address stored.
 */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {

    /** A log view whose email app refuses attachments, or every message. */
    public static class RefusingLogViewerActivity extends LogViewerActivity {
        /**
         * This is static, so it outlives one activity. Any test that sets it must set it back to
         * false, or every later send in the same run fails.
         */
        static boolean refuseAll;

        @Override
        public void startActivity(Intent intent) {
            // Throwing for any intent with an attachment makes the activity retry without one.
            // With refuseAll set, it also fails the retry.
            if (refuseAll || intent.hasExtra(Intent.EXTRA_STREAM)) {
                throw new SecurityException("refused by the email app");
            }
            super.startActivity(intent);
        }
    }

    private FileUtil fileUtil;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        fileUtil = new FileUtil(RuntimeEnvironment.getApplication());
        // Send intents take their recipient from this preference. assertLogEmail expects exactly
        // this address.
        RuntimeEnvironment.getApplication().getSharedPreferences(EmailConstants.EMAIL_PREFERENCES_NAME, 0)
                .edit().putString(EmailConstants.EMAIL_KEY, "tester@mail.example").commit();
    }

    /**
     * Saves a log, backdates it, then looks it up again. The second lookup is needed so the
     * returned FileInfo carries the new modified time. setLastModified returns false on failure,
     * which fails the test here.
     */
    private FileInfo saveLog(String name, long modified) {
        assertTrue(fileUtil.saveFile(name, "<CardTerminalLog>" + name + "</CardTerminalLog>"));
        FileInfo info = fileUtil.getFileInfoFromLogFileName(name + ".xml");
        assertTrue(new File(fileUtil.getPathForFileInfo(info)).setLastModified(modified));
        return fileUtil.getFileInfoFromLogFileName(name + ".xml");
    }

    /**
     * Runs the main looper after the click so that work posted by the dialog (deleting, the
     * snackbar) is done before the next assertion.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsTheLogsNewestFirstAndOpensOne() {
        // Saved first and older (1e12 ms against 2e12 ms), so newest-first order puts it second.
        saveLog("TEST_000001_XP CARD 02_20261201_101500", 1_000_000_000_000L);
        saveLog("TEST_000002_XP CARD 03_20261202_111500", 2_000_000_000_000L);
        LogListViewerActivity activity = Robolectric.buildActivity(LogListViewerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listViewLogs);

        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("TEST_000002_XP CARD 03_20261202_111500.xml", ((TextView) first.findViewById(R.id.logNameTV)).getText().toString());
        // Both sides use the default time zone, so the expected text matches whatever zone the
        // test runs in.
        assertEquals(new SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.ENGLISH).format(new Date(2_000_000_000_000L)),
                ((TextView) first.findViewById(R.id.logCreatedTV)).getText().toString());
        // The content is 17 + 38 + 18 = 73 ASCII bytes: the opening tag, the name and the closing
        // tag. That is under 1000, so the size stays in bytes.
        assertEquals("73 B", ((TextView) first.findViewById(R.id.logSizeTV)).getText().toString());
        assertEquals("TEST_000001_XP CARD 02_20261201_101500.xml", TestSupport.rowText(list, 1, R.id.logNameTV));

        first.findViewById(R.id.logItem).performClick();
        Intent view = TestSupport.nextStarted(activity);
        assertEquals(LogViewerActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("TEST_000002_XP CARD 03_20261202_111500.xml", view.<FileInfo>getParcelableExtra("FileInfo").getFileName());
    }

    @Test
    public void deleteAllAsksThenDeletesEveryLog() {
        saveLog("TEST_000001_A_20261201_101500", 1_000_000_000_000L);
        saveLog("TEST_000002_B_20261201_101600", 1_000_000_060_000L);
        LogListViewerActivity activity = Robolectric.buildActivity(LogListViewerActivity.class).setup().get();

        // This only opens the confirmation dialog. No file is removed until confirm().
        activity.deleteAllTapped(null);
        assertEquals(2, fileUtil.fileInfoList().size());
        confirm();
        assertEquals(0, fileUtil.fileInfoList().size());
        assertEquals("Deleted 2 log files", TestSupport.snackbarText(activity));
        assertEquals(0, ((ListView) activity.findViewById(R.id.listViewLogs)).getAdapter().getCount());
    }

    @Test
    public void withoutStorageTheInfoPanelShows() {
        // With storage unmounted, the list is hidden and nothing can be deleted, so deleteAllLogs
        // reports 0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        LogListViewerActivity activity = Robolectric.buildActivity(LogListViewerActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.infoLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listViewLogs).getVisibility());
        assertEquals(0, fileUtil.deleteAllLogs());
    }

    /**
     * Opens a log view of the given class on one log, passed under the "FileInfo" extra.
     */
    private static <T extends LogViewerActivity> T logView(Class<T> type, FileInfo log) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("FileInfo", log);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void assertLogEmail(Intent sent, FileInfo log) {
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertArrayEquals(new String[]{"tester@mail.example"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(log.getFileName(), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attachment = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file name is Uri.encode'd, so the spaces in log names appear as %20 in the
        // attachment path.
        assertEquals("content://com.chyp.fileprovider/logs/Amex/logs/" + Uri.encode(log.getFileName()), attachment.toString());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void logViewShowsTheLogAndDeletesItAfterAsking() {
        FileInfo log = saveLog("TEST_000003_XP CARD 02_20261203_121500", 1_000_000_000_000L);
        LogViewerActivity activity = logView(LogViewerActivity.class, log);

        assertEquals(log.displayName(), ((TextView) activity.findViewById(R.id.logNameTV)).getText().toString());
        // The single stored line comes back followed by a newline.
        assertEquals("<CardTerminalLog>TEST_000003_XP CARD 02_20261203_121500</CardTerminalLog>\n",
                ((TextView) activity.findViewById(R.id.logTV)).getText().toString());

        activity.deleteLogTapped(null);
        confirm();
        // The deleted log can no longer be looked up, and the view closes.
        assertNull(fileUtil.getFileInfoFromLogFileName(log.getFileName()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendAttachesTheLog() {
        TestSupport.installEmailApp();
        FileInfo log = saveLog("TEST_000004_XP CARD 03_20261204_131500", 1_000_000_000_000L);
        LogViewerActivity activity = logView(LogViewerActivity.class, log);
        activity.sendButtonTapped(null);
        assertLogEmail(TestSupport.nextStarted(activity), log);
    }

    @Test
    public void refusedAttachmentSendsTheLogInTheBody() {
        TestSupport.installEmailApp();
        FileInfo log = saveLog("TEST_000005_XP CARD 03_20261205_141500", 1_000_000_000_000L);
        // Reset before building, since the flag is static.
        RefusingLogViewerActivity.refuseAll = false;
        RefusingLogViewerActivity activity = logView(RefusingLogViewerActivity.class, log);
        activity.sendButtonTapped(null);

        Intent sent = TestSupport.nextStarted(activity);
        // When the attachment is refused, the log goes at the end of the body text instead.
        assertFalse(sent.hasExtra(Intent.EXTRA_STREAM));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "<CardTerminalLog>TEST_000005_XP CARD 03_20261205_141500</CardTerminalLog>\n"));

        RefusingLogViewerActivity.refuseAll = true;
        activity.sendButtonTapped(null);
        // Cleared before asserting, so a failing assertion cannot leave every send refused for
        // later tests.
        RefusingLogViewerActivity.refuseAll = false;
        assertEquals("You must configure email in the Settings screen", TestSupport.snackbarText(activity));
    }

    @Test
    public void cardViewEmailsTheNewLog() {
        TestSupport.installEmailApp();
        ContactlessCardViewActivity cardView = ContactlessCardsTest.openCardView("XP CARD 02").get();
        FileInfo log = saveLog("TEST_000006_XP CARD 02_20261206_151500", 1_000_000_000_000L);
        // The card view learns of a new log only through this local broadcast, which carries the
        // file name.
        LocalBroadcastManager.getInstance(cardView).sendBroadcast(new Intent("LogEvent").putExtra("LogAvailable", log.getFileName()));
        // The returned text is not checked.
        TestSupport.snackbarText(cardView);
        assertEquals(View.VISIBLE, cardView.findViewById(R.id.postTransactionLayout).getVisibility());

        // The email button must produce the same email as sending from the log view.
        cardView.findViewById(R.id.btnEmailProfile).performClick();
        assertLogEmail(TestSupport.nextStarted(cardView), log);
    }
}
