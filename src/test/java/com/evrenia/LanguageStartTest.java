/*
 * Robolectric tests of the start-up language choice kept in two default preferences: the selected
 * language and the device language. A start is simulated by setting the device qualifiers,
 * attaching a new MainApplication to the test application's base context and running its onCreate.
 * The expected values show a device in "ja" falling back to "en". A choice made in
 * LanguageActivity is kept while the device language is unchanged, but replaced once it changes.
 */
package com.evrenia;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.evrenia.activity.LanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class LanguageStartTest {
    private static final String SELECTED = "Locale.Helper.Selected.Language", DEVICE = "Locale.Helper.Default.Language";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void startUpFollowsTheDeviceLanguage() throws InterruptedException {
        // With null, only waits for the current application's language check to end, so its writes
        // do not race the values set next.
        startAgain(null);
        // Both keys start as "fr", so the "de" start must replace a stored choice with the new
        // device language.
        prefs.edit().putString(SELECTED, "fr").putString(DEVICE, "fr").commit();
        startAgain("de");
        assertEquals("de", prefs.getString(SELECTED, null));
        assertEquals("de", prefs.getString(DEVICE, null));
        startAgain("ja");
        assertEquals("en", prefs.getString(SELECTED, null));
        assertEquals("en", prefs.getString(DEVICE, null));
    }

    @Test
    public void aChosenLanguageSurvivesANewStartUntilTheDeviceLanguageChanges() throws InterruptedException {
        startAgain(null);
        ListView list = Robolectric.buildActivity(LanguageActivity.class).setup().get().findViewById(R.id.langListView);
        // Row 6 is the entry that the next assertions expect to be stored as "it".
        list.performItemClick(list.getChildAt(6), 6, 6);
        startAgain("en");
        assertEquals("it", prefs.getString(SELECTED, null));
        startAgain("de");
        assertEquals("de", prefs.getString(SELECTED, null));
    }

    /** A process start on a device in that language: the app's own onCreate on a fresh MainApplication, its language thread ended. */
    private void startAgain(String device) throws InterruptedException {
        if (device != null) {
            RuntimeEnvironment.setQualifiers(device);
            MainApplication fresh = new MainApplication();
            // Application.attach is hidden, hence the reflection; the shared base context gives
            // the new instance the same preferences.
            ReflectionHelpers.callInstanceMethod(Application.class, fresh, "attach", ClassParameter.from(Context.class, app.getBaseContext()));
            fresh.onCreate();
        }
        Screens.languageCheckEnded();
    }
}
