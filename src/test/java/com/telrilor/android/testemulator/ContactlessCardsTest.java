package com.telrilor.android.testemulator;

import android.app.Activity;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrilor.android.testemulator.constants.LogConstants;
import com.telrilor.android.testemulator.hce.database.DatabaseHandler;
import com.telrilor.android.testemulator.hce.database.RegistrationRecord;
import com.telrilor.android.testemulator.ui.contactless.ContactlessCardChoiceActivity;
import com.telrilor.android.testemulator.ui.contactless.ContactlessCardListActivity;
import com.telrilor.android.testemulator.ui.contactless.ContactlessCardViewActivity;
import com.telrilor.android.testemulator.ui.model.CardVariant;
import com.telrilor.android.testemulator.util.AssetUtils;
import com.telrilor.android.testemulator.util.CardProfileParserUtility;

import org.json.JSONObject;
import org.json.XML;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactlessCardsTest {

    /** A card list that finds no assets, as when the mapping cannot be read. */
    public static class NoAssetsCardListActivity extends ContactlessCardListActivity {
        @Override
        public AssetManager getAssets() {
            return new AssetManager();
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    private static List<String> cardNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(TestSupport.rowText(list, i, R.id.cardInfoTV));
        }
        return names;
    }

    private static ContactlessCardListActivity cardList() {
        return Robolectric.buildActivity(ContactlessCardListActivity.class).setup().get();
    }

    /** Taps a card of the list; answers the screen it opens, past the wallet role request made on resume. */
    private static Intent tapCard(int position) {
        ContactlessCardListActivity activity = cardList();
        ListView list = activity.findViewById(R.id.listViewCards);
        // A null convertView makes the adapter build the row afresh.
        list.getAdapter().getView(position, null, list).findViewById(R.id.cardItem).performClick();
        Intent intent = TestSupport.nextStarted(activity);
        // Intents without a component, such as the wallet role request, are skipped.
        while (intent != null && intent.getComponent() == null) {
            intent = TestSupport.nextStarted(activity);
        }
        return intent;
    }

    /**
     * 0 when no test id has been stored yet.
     */
    private static int testId() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(LogConstants.PREF_KEY_PREFERENCES,
                Context.MODE_PRIVATE).getInt(LogConstants.PREF_KEY_TEST_ID, 0);
    }

    @Test
    public void listShowsTheCardsAndFiltersByGroup() {
        ContactlessCardListActivity activity = cardList();
        ListView list = activity.findViewById(R.id.listViewCards);
        Spinner spinner = activity.findViewById(R.id.cardGroupSelectorSpinner);

        // XP CARD 01 has two variants, A and B, but is listed once.
        assertEquals(List.of("XP CARD 01", "XP CARD 02", "XP CARD 03"), cardNames(list));
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            groups.add(spinner.getAdapter().getItem(i).toString());
        }
        assertEquals(List.of("All Card Names in Test Plans", "EP Test Plan 1", "EP Test Plan 2"), groups);

        // Position 2 is EP Test Plan 2, which holds only XP CARD 03. Position 0 lists every card
        // again.
        activity.onItemSelected(spinner, null, 2, 2);
        assertEquals(List.of("XP CARD 03"), cardNames(list));
        activity.onItemSelected(spinner, null, 0, 0);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void listAsksForTheWalletRoleAndShowsTheAnswer() {
        ActivityController<ContactlessCardListActivity> controller = Robolectric.buildActivity(ContactlessCardListActivity.class).setup();
        ContactlessCardListActivity activity = controller.get();
        // Setup alone triggers the role request, with request code 102.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RoleManager.ROLE_WALLET, request.intent.getStringExtra(Intent.EXTRA_ROLE_NAME));
        assertEquals(102, request.requestCode);

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(" PTE app is now the default Wallet app", TestSupport.snackbarText(activity));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(TestSupport.snackbarText(activity).startsWith(" PTE app is not the default Wallet app."));
        // Back from the declined request, the list is not asked for again.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void unreadableMappingShowsTheErrorAndAnEmptyList() {
        NoAssetsCardListActivity activity = Robolectric.buildActivity(NoAssetsCardListActivity.class).setup().get();
        assertEquals("Unable to load card profiles. Please see help.", TestSupport.snackbarText(activity));
        assertEquals(0, ((ListView) activity.findViewById(R.id.listViewCards)).getAdapter().getCount());
    }

    @Test
    public void cardWithTwoVariantsOpensTheChoiceThenTheCardView() {
        // Position 0 is XP CARD 01, the card with two variants.
        Intent choice = tapCard(0);
        assertEquals(ContactlessCardChoiceActivity.class.getName(), choice.getComponent().getClassName());

        ContactlessCardChoiceActivity chooser = Robolectric.buildActivity(ContactlessCardChoiceActivity.class, choice).setup().get();
        ListView variants = chooser.findViewById(R.id.listViewCardVariants);
        assertEquals(2, variants.getAdapter().getCount());
        View second = variants.getAdapter().getView(1, null, variants);
        assertEquals("XP CARD 01 B", ((TextView) second.findViewById(R.id.cardNameTV)).getText().toString());
        assertEquals("Expiry: 31 Dec 2030", ((TextView) second.findViewById(R.id.cardExpiryTV)).getText().toString());

        second.findViewById(R.id.cardInfoIV).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .startsWith("Made-up test card with two record files."));

        // Opening a variant adds one to the stored test id.
        int before = testId();
        second.findViewById(R.id.cardIV).performClick();
        Intent view = TestSupport.nextStarted(chooser);
        assertEquals(ContactlessCardViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("XP CARD 01 B", view.<CardVariant>getParcelableExtra("CardVariant").getLabel());
        assertEquals(before + 1, testId());
    }

    @Test
    public void cardWithOneVariantOpensTheCardViewDirectly() {
        Intent view = tapCard(2);
        assertEquals(ContactlessCardViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("XP CARD 03", view.<CardVariant>getParcelableExtra("CardVariant").getPath());
        // The process is fresh, so the first card opened gets id 1.
        assertEquals(1, testId());
    }

    static ActivityController<ContactlessCardViewActivity> openCardView(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactlessCardViewActivity.class);
        // The same name is passed as both the first and the last argument. Label and path then
        // both read it.
        intent.putExtra("CardVariant", new CardVariant(path, "30 12 31", "info", path));
        ActivityController<ContactlessCardViewActivity> controller =
                Robolectric.buildActivity(ContactlessCardViewActivity.class, intent).setup();
        // The tests read views and the database right after this. 600 ms of looper time lets
        // queued and delayed main-thread work finish first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return controller;
    }

    @Test
    public void cardViewLoadsTheCardIntoTheDatabase() {
        RuntimeEnvironment.getApplication().getSharedPreferences(LogConstants.PREF_KEY_PREFERENCES, 0)
                .edit().putInt(LogConstants.PREF_KEY_TEST_ID, 7).commit();
        ContactlessCardViewActivity activity = openCardView("XP CARD 01 B").get();

        // Test id 7 shows zero-padded to six digits.
        assertEquals("TEST_000007", ((TextView) activity.findViewById(R.id.testCaseName)).getText().toString());
        assertEquals("Ready to tap", ((TextView) activity.findViewById(R.id.progressTV)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contactlessStatusIV).getVisibility());
        RegistrationRecord name = DatabaseHandler.getHelper(activity).getRegistrationRecord("CARD", "LOG_PARTIAL_NAME", null);
        // This is the log file name up to its date and time, which are added when a log is
        // written.
        assertEquals("TEST_000007_XP CARD 01 B_", name.getDataValue());
        assertTrue(DatabaseHandler.getHelper(activity).getCardDataRecord("SELECT_BY_ID", "A000000025010801") != null);
    }

    @Test
    public void singleApplicationImageWithoutPdolLoads() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject image = XML.toJSONObject(new AssetUtils().getXMLFile(app, "L3TG EP Card Images/XP CARD 03.xml"))
                .getJSONObject("EMVCoL3CardImage");
        // Index 1 is the second application of the image.
        JSONObject applet = image.getJSONObject("Contactless").getJSONArray("Application").getJSONObject(1);
        // The SELECT answer's A5 template without its PDOL (9F 38).
        applet.getJSONArray("TerminalRequest").getJSONObject(0).getJSONObject("CardResponse").getJSONObject("Tag")
                .getJSONArray("Tag").getJSONObject(1).getJSONArray("Tag").remove(2);
        // An element that appears once comes from XML.toJSONObject as an object, not an array. The
        // parser must accept that form.
        image.getJSONObject("Contactless").put("Application", applet);

        assertTrue(new CardProfileParserUtility(app).parseJSON(image));
        assertTrue(DatabaseHandler.getHelper(app).getCardDataRecord("SELECT_BY_ID", "A000000025010801") != null);
        // With no PDOL in the SELECT answer, no PDOL record is stored.
        assertNull(DatabaseHandler.getHelper(app).getRegistrationRecord("CARD", "PDOL", null));
    }

    @Test
    public void missingCardFileShowsTheErrorAndNoTapIcon() {
        ContactlessCardViewActivity activity = openCardView("XP CARD 99").get();
        assertEquals("Unable to load XP CARD 99 file.", TestSupport.snackbarText(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.contactlessStatusIV).getVisibility());
        // Nothing was loaded, so the registration records hold no log name.
        assertNull(DatabaseHandler.getHelper(activity).getRegistrationRecord("CARD", "LOG_PARTIAL_NAME", null));
    }
}
