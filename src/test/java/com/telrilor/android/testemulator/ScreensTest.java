package com.telrilor.android.testemulator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrilor.android.testemulator.ui.about.AboutActivity;
import com.telrilor.android.testemulator.ui.contactless.ContactlessCardChoiceActivity;
import com.telrilor.android.testemulator.ui.contactless.ContactlessCardListActivity;
import com.telrilor.android.testemulator.ui.contactless.ContactlessCardViewActivity;
import com.telrilor.android.testemulator.ui.faq.FAQActivity;
import com.telrilor.android.testemulator.ui.help.HelpActivity;
import com.telrilor.android.testemulator.ui.legal.LegalActivity;
import com.telrilor.android.testemulator.ui.logs.LogListViewerActivity;
import com.telrilor.android.testemulator.ui.logs.LogViewerActivity;
import com.telrilor.android.testemulator.ui.main.MainActivity;
import com.telrilor.android.testemulator.ui.model.CardVariant;
import com.telrilor.android.testemulator.ui.model.ContactlessCardProfile;
import com.telrilor.android.testemulator.ui.model.FileInfo;
import com.telrilor.android.testemulator.ui.model.QRTestCase;
import com.telrilor.android.testemulator.ui.qr.QRListActivity;
import com.telrilor.android.testemulator.ui.qr.QRTestPlanActivity;
import com.telrilor.android.testemulator.ui.qr.QRViewerActivity;
import com.telrilor.android.testemulator.ui.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks every screen's options menu, the help pages, the About version, the FAQ answers and the
 * legal sections.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * A LinkedHashMap keeps insertion order, which is the menu order a screen must show. The menu
     * comparison checks order as well as content.
     */
    private static final Map<Integer, Class<?>> MENU = new LinkedHashMap<>();

    static {
        MENU.put(R.id.menu_nfc, ContactlessCardListActivity.class);
        MENU.put(R.id.menu_qr, QRListActivity.class);
        MENU.put(R.id.menu_logs, LogListViewerActivity.class);
        MENU.put(R.id.menu_settings, SettingsActivity.class);
        MENU.put(R.id.menu_help, HelpActivity.class);
        MENU.put(R.id.menu_faq, FAQActivity.class);
        MENU.put(R.id.menu_legal, LegalActivity.class);
        MENU.put(R.id.menu_about, AboutActivity.class);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Opens the screen, checks which menu entries it hides and the help page it asks for, and
     * that every other entry opens its screen.
     */
    private static void assertMenu(Intent intent, int helpIndex, Integer... hidden) {
        Class<? extends Activity> screen = loadClass(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);

        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            shown.add(menu.getItem(i).getItemId());
        }
        List<Integer> expected = new ArrayList<>(MENU.keySet());
        // List.of boxes the ids, so removeAll drops them by value and not by index.
        expected.removeAll(List.of(hidden));
        assertEquals(screen.getSimpleName(), expected, shown);

        for (int id : shown) {
            // Drains intents started before this item, whether during setup or by the previous
            // entry, so the next intent read is the one this entry starts.
            while (TestSupport.nextStarted(activity) != null) {
                // drops screens the activity opened by itself
            }
            MenuItem item = menu.findItem(id);
            activity.onOptionsItemSelected(item);
            Intent opened = TestSupport.nextStarted(activity);
            assertEquals(screen.getSimpleName(), MENU.get(id).getName(), opened.getComponent().getClassName());
            if (id == R.id.menu_help) {
                // -1 is the default, so a help intent missing the index fails unless -1 was
                // expected.
                assertEquals(screen.getSimpleName(), helpIndex, opened.getIntExtra("HelpIndex", -1));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Test
    public void everyScreenOffersTheMenuWithoutItsOwnEntry() {
        CardVariant variant = new CardVariant("XP CARD 02", "29 06 30", "info", "XP CARD 02");
        // Expected help indexes: 6 for the main and card-choice screens, 5 for card view, 8 for
        // log view, 9 for the test-plan screen.
        assertMenu(intent(MainActivity.class), 6);
        assertMenu(intent(ContactlessCardListActivity.class), 4, R.id.menu_nfc);
        assertMenu(intent(ContactlessCardChoiceActivity.class).putExtra("ContactlessCardExtra",
                new ContactlessCardProfile("XP CARD 02", "EP Test Plan 1", new CardVariant[]{variant})), 6);
        assertMenu(intent(ContactlessCardViewActivity.class).putExtra("CardVariant", variant), 5);
        assertMenu(intent(LogListViewerActivity.class), 7, R.id.menu_logs);
        // The menu does not depend on the log existing, so an empty FileInfo is enough.
        assertMenu(intent(LogViewerActivity.class).putExtra("FileInfo", new FileInfo("none.xml", "", "0 B")), 8);
        assertMenu(intent(QRListActivity.class), 1, R.id.menu_qr);
        assertMenu(intent(QRViewerActivity.class).putExtra("QRTestCase", new QRTestCase("p", "n", "i", "f", "QUJD")), 2);
        assertMenu(intent(QRTestPlanActivity.class), 9, R.id.menu_qr);
        assertMenu(intent(SettingsActivity.class), 3, R.id.menu_settings);
        assertMenu(intent(HelpActivity.class), -1, R.id.menu_help);
        assertMenu(intent(FAQActivity.class), -1, R.id.menu_help, R.id.menu_faq);
        assertMenu(intent(LegalActivity.class), -1, R.id.menu_help, R.id.menu_legal);
        assertMenu(intent(AboutActivity.class), -1, R.id.menu_help, R.id.menu_about);
    }

    private static HelpActivity help(int index) {
        return Robolectric.buildActivity(HelpActivity.class, intent(HelpActivity.class).putExtra("HelpIndex", index)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void helpShowsThePageOfTheIndex() {
        HelpActivity logView = help(8);
        assertEquals("Log view", text(logView, R.id.helpNameTV));
        assertTrue(text(logView, R.id.helpTV).startsWith("Here you see the content of the log file."));
        assertTrue(text(help(5), R.id.helpTV).contains("the Payment Test Emulator is selected"));

        // Index 9 has no help page: the title says so and the body is empty.
        HelpActivity none = help(9);
        assertEquals("No help available", text(none, R.id.helpNameTV));
        assertEquals("", text(none, R.id.helpTV));
    }

    @Test
    public void aboutShowsTheVersion() {
        assertEquals("1.0.39", text(Robolectric.buildActivity(AboutActivity.class).setup().get(), R.id.versionTV));
    }

    @Test
    public void faqQuestionsShowAndHideTheirAnswers() {
        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        int[] answers = {R.id.faq_1, R.id.faq_2, R.id.faq_3, R.id.faq_4};
        for (int i = 0; i < answers.length; i++) {
            View answer = activity.findViewById(answers[i]);
            // The parent holds questions and answers in pairs, with question i at child 2*i. Each
            // click toggles its answer.
            View question = ((ViewGroup) answer.getParent()).getChildAt(2 * i);
            assertEquals(View.GONE, answer.getVisibility());
            assertTrue(question.performClick());
            assertEquals(View.VISIBLE, answer.getVisibility());
            assertTrue(question.performClick());
            assertEquals(View.GONE, answer.getVisibility());
        }
    }

    /**
     * Runs pending layout and posted scrolls so scroll positions and visible rectangles are up to
     * date.
     */
    private static void layout() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void legalSectionsToggleAndTheContentsScroll() {
        LegalActivity activity = Robolectric.buildActivity(LegalActivity.class).setup().get();
        // One view per section, each read as [0]. The order must match taps.
        int[][] toggles = {{R.id.eulaLayout}, {R.id.additionalTextTV}, {R.id.termsOfServiceTextTV}, {R.id.privacyTextTV}};
        Runnable[] taps = {() -> activity.toggleEulaTapped(null), () -> activity.toggleAdditionalSoftwareTapped(null),
                () -> activity.toggleTermsOfServiceTapped(null), () -> activity.togglePrivacyTapped(null)};
        for (int i = 0; i < taps.length; i++) {
            View text = activity.findViewById(toggles[i][0]);
            taps[i].run();
            assertEquals(View.VISIBLE, text.getVisibility());
            taps[i].run();
            assertEquals(View.GONE, text.getVisibility());
        }

        activity.toggleEulaTapped(null);
        layout();
        // The ScrollView is the EULA layout's grandparent.
        ScrollView scroll = (ScrollView) activity.findViewById(R.id.eulaLayout).getParent().getParent();
        assertEquals(0, scroll.getScrollY());
        // A contents entry scrolls down until its section is on screen. Returning to the contents
        // scrolls back up, so the header shows and the section does not.
        activity.findViewById(R.id.eula_toc_15).performClick();
        layout();
        View section = activity.findViewById(R.id.eula_sec_15);
        int sectionScroll = scroll.getScrollY();
        assertTrue(sectionScroll > 0);
        Rect visible = new Rect();
        assertTrue(section.getLocalVisibleRect(visible));

        activity.returnToTocTapped(null);
        layout();
        assertTrue(scroll.getScrollY() < sectionScroll);
        assertTrue(activity.findViewById(R.id.eulaHeaderTitle).getLocalVisibleRect(visible));
        assertFalse(section.getLocalVisibleRect(visible));
    }
}
