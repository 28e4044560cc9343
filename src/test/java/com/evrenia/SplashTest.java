/*
 * Robolectric tests of the splash screen, launched by the app's launcher intent with both storage
 * permissions denied. Both tests end in opensTheMainScreenOnce. It waits for the first started
 * activity, leaves a second for any later start, then expects exactly one MainActivity start. The
 * first test reaches that point with a double tap on skip; the second agrees, then gets reading
 * allowed and writing refused.
 */
package com.evrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evrenia.activity.MainActivity;
import com.evrenia.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's splash screen for a user who has not yet agreed to storage access. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The order matters: the second test's grant results line up with it, read first and write
     * second.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    private SplashScreen splash() {
        shadowOf(app).denyPermissions(STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
    }

    private void opensTheMainScreenOnce() {
        // peekNextStartedActivity leaves the intent queued, so it is still there to be checked
        // below.
        Screens.idleUntil("the main screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Screens.idleFor("any other start", 1000);
        assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        // Nothing may be left queued after the MainActivity start, so a second start fails the
        // test.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void skipTappedTwiceOpensTheMainScreenOnce() {
        SplashScreen splash = splash();
        splash.findViewById(R.id.skip).performClick();
        splash.findViewById(R.id.skip).performClick();
        opensTheMainScreenOnce();
    }

    @Test
    public void readingAllowedAndWritingRefusedOpensTheMainScreen() {
        SplashScreen splash = splash();
        splash.findViewById(R.id.agree).performClick();
        // Takes the queued permission-request start off the queue, so that only later starts are
        // checked.
        shadowOf(app).getNextStartedActivity(); // the system's permission request
        // The request code is taken from the last request the splash made, so this result answers
        // that request.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        opensTheMainScreenOnce();
    }
}
