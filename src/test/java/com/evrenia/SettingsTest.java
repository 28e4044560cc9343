/*
 * Robolectric tests of the Settings page, reached as drawer item 7: its switches must write the
 * values Utility and PreferencesUtility read, and picking a language on LanguageActivity must
 * store the code in the default SharedPreferences. The language screen then rebuilds itself, and
 * MainActivity is rebuilt when paused and resumed. The tests follow this through
 * ActivityController, whose get() returns the new instance, and compare texts with those from a
 * context set to the chosen locale. The second test switches to Polish and back to English with
 * the earlier screens still held, and expects the English drawer texts to return.
 */
package com.evrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;

import com.evrenia.activity.LanguageActivity;
import com.evrenia.activity.MainActivity;
import com.evrenia.utility.PreferencesUtility;
import com.evrenia.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void languageAndSwitchesAreStoredWhereTheAppReadsThem() {
        // The controller is kept because get() returns the new instance once the screen is
        // rebuilt.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().selectMenuItem(7);
        Screens.idleUntil("Settings", () -> main.get().findViewById(R.id.relativeLanguage) != null);

        View autoplay = main.get().findViewById(R.id.switchAutoplay);
        // Video autoplay is on before anything is stored.
        assertTrue(((Checkable) autoplay).isChecked());
        autoplay.performClick();
        assertFalse(Utility.getVideoAutoplayEnable(app));
        main.get().findViewById(R.id.switchImages).performClick();
        assertFalse(PreferencesUtility.getInstance(app).loadArtistAndAlbumImages());
        main.get().findViewById(R.id.switchImages).performClick();
        // A second tap turns the artwork switch back on, so each tap flips the stored value.
        assertTrue(PreferencesUtility.getInstance(app).loadArtistAndAlbumImages());

        main.get().findViewById(R.id.relativeLanguage).performClick();
        Intent started = Screens.nextStarted();
        assertEquals(LanguageActivity.class.getName(), started.getComponent().getClassName());
        // As Screens.follow, keeping the controller to see the screen it recreates.
        ActivityController<LanguageActivity> lang = Robolectric.buildActivity(LanguageActivity.class, started).setup();
        LanguageActivity before = lang.get();
        ListView list = before.findViewById(R.id.langListView);
        // Row 1 is Arabic, stored as "ar" under the key read below.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Choosing a language rebuilds the language screen, so the controller's instance changes.
        Screens.idleUntil("the language screen to be rebuilt", () -> lang.get() != before);
        assertEquals("ar", prefs.getString("Locale.Helper.Selected.Language", null));
        ListView rows = lang.get().findViewById(R.id.langListView);
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.imageCheck).getVisibility());
        // The check mark moves from the first row to the chosen one.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.imageCheck).getVisibility());

        MainActivity old = main.get();
        // Pausing and resuming is what makes MainActivity notice the new language and rebuild.
        main.pause().resume();
        Screens.idleUntil("the main screen to be rebuilt", () -> main.get() != old);
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(new Locale("ar"));
        // A context set to Arabic gives the expected strings without relying on the app's own
        // locale handling.
        Context arabic = app.createConfigurationContext(config);
        List<String> drawer = Screens.texts(main.get().findViewById(R.id.left_drawer));
        // The eighth visible text in the drawer is the Settings entry.
        assertEquals(arabic.getString(R.string.settings), drawer.get(7));
        assertEquals(arabic.getString(R.string.ar), Screens.texts(main.get().findViewById(R.id.textLanguage)).get(0));
        // Arabic turns the whole window to right-to-left layout.
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.get().getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void polishThenEnglishShowsEnglishAgainWhileTheFirstScreensLive() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        List<String> english = Screens.texts(main.get().findViewById(R.id.left_drawer));
        List<Activity> alive = new ArrayList<>(); // the first screens, still open as on a device
        // Row 10 is Polish and row 0 is English; the second round must undo the first.
        for (int language : new int[]{10, 0}) {
            MainActivity old = main.get();
            old.selectMenuItem(7);
            Screens.idleUntil("Settings", () -> old.findViewById(R.id.relativeLanguage) != null);
            old.findViewById(R.id.relativeLanguage).performClick();
            LanguageActivity lang = Screens.follow(LanguageActivity.class);
            ListView list = lang.findViewById(R.id.langListView);
            list.performItemClick(list.getChildAt(language), language, language);
            // The old main and language screens are kept in the list and never destroyed, as
            // screens left in the back stack.
            alive.add(old);
            alive.add(lang);
            main.pause().resume();
            Screens.idleUntil("the main screen to be rebuilt", () -> main.get() != old);
            List<String> drawer = Screens.texts(main.get().findViewById(R.id.left_drawer));
            // The first round must change the drawer texts, and the second must bring back exactly
            // the English ones.
            if (language == 0) assertEquals(english, drawer);
            else assertNotEquals(english, drawer);
        }
    }
}
