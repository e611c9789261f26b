package com.telrilor.android.testemulator;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.telrilor.android.testemulator.hce.ExpressPayApplet;
import com.telrilor.android.testemulator.hce.database.DatabaseHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers shared by the tests: a fresh process state for each test, and reading what a screen
 * shows.
 */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * The database helper, the applet and FileProvider's folders are process-wide; each Robolectric
     * test has a new application, so they are dropped, and external storage is mounted as on a
     * phone.
     */
    static void freshProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{DatabaseHandler.class, ExpressPayApplet.class}) {
            // The field must be named exactly "instance" in both classes, or NoSuchFieldException
            // fails every test.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // Clearing the static drops the object tied to the previous test's application.
            instance.set(null, null);
        }
        // FileProvider keeps the folders of the first application it served.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Registers an app that takes ACTION_SEND, standing in for the phone's email app.
     */
    static void installEmailApp() {
        ComponentName email = new ComponentName("org.example.mail", "org.example.mail.Compose");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Does nothing if the activity is already there, so a second call in one test adds no
        // duplicate.
        packageManager.addActivityIfNotPresent(email);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // startActivity adds CATEGORY_DEFAULT to implicit intents, so a filter without it would
        // never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // The wildcard matches whatever MIME type the send intent sets. This literal is valid,
            // so the checked exception is only rethrown unchecked.
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalArgumentException(e);
        }
        packageManager.addIntentFilterForActivity(email, filter);
    }

    static Intent nextStarted(Activity activity) {
        // Each call takes the intent off the queue. A second call gives the next one, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String nextStartedClass(Activity activity) {
        Intent intent = nextStarted(activity);
        // Only for explicit intents. One with no component would throw a NullPointerException
        // here.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * The text of the Snackbar shown on the activity's window, or null.
     */
    static String snackbarText(Activity activity) {
        // Runs pending main-looper work, so a snackbar posted by the tap is on screen before the
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        for (TextView view : texts(activity.getWindow().getDecorView())) {
            // The id comes from the Material library's R, not the app's. The first match wins.
            if (view.getId() == com.google.android.material.R.id.snackbar_text) {
                return view.getText().toString();
            }
        }
        return null;
    }

    /**
     * The text of a view in one row of a list, as the list's adapter binds it.
     */
    static String rowText(ListView list, int position, int id) {
        // A null convertView makes the adapter inflate a new row, which is never attached to the
        // list.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static List<TextView> texts(View root) {
        List<TextView> found = new ArrayList<>();
        collect(root, found);
        return found;
    }

    private static void collect(View view, List<TextView> found) {
        // A TextView is not searched further. Unlike StartApp, hidden views are collected too.
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
