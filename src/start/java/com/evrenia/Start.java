package com.evrenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrenia.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test): runs the app as Android starts it from the launcher,
 * with the replacement servers and the device's media store in place (TestMainApplication), waits
 * until Home shows the catalogue's charts, prints the texts on screen and saves target/screens/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A user who agreed earlier to storage access.
        Screens.agreeToStorage();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Robolectric.buildActivity(launcher, launch).setup();
        System.out.println("Launched " + launcher.getSimpleName());

        Screens.idleUntil("the splash screen to open the main screen",
                () -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = Screens.follow(MainActivity.class);
        Screens.idleUntil("Home to show the charts",
                () -> main.findViewById(R.id.nestedScroll).getVisibility() == View.VISIBLE);
        // Covers load on Picasso's threads after the page shows, then fade in for 200 ms.
        Screens.idleUntil("the covers to load", () -> loaded(main.findViewById(R.id.nestedScroll)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        System.out.println("Screen: " + main.getTitle());
        for (String text : Screens.texts(main.getWindow().getDecorView())) System.out.println("  " + text);
        System.out.println("Saved " + Screens.savePng(main, "home").getAbsolutePath());
    }

    private static boolean loaded(View view) {
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() == null) return false;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (!loaded(((ViewGroup) view).getChildAt(i))) return false;
        }
        return true;
    }
}
