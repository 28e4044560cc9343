package com.evrenia.utility;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the app language chosen by the user. The choice is kept in the default
 * SharedPreferences under "Locale.Helper.Selected.Language", which several screens also read
 * directly; the language last taken over from the system is kept under
 * "Locale.Helper.Default.Language".
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";
    private static final String DEFAULT_LANGUAGE = "Locale.Helper.Default.Language";

    /**
     * For attachBaseContext: a context whose configuration carries language. Nothing is stored.
     */
    public static Context onAttach(Context context, String language) {
        Configuration config = configurationFor(context.getResources(), language);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context.createConfigurationContext(config);
        }
        // Before API 17 there are no configuration contexts; the context's own resources change.
        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }

    /**
     * The stored language, or the device language when none is stored. Must match what
     * BaseActivity reads from the same key, or it recreates itself on every resume.
     */
    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
    }

    /**
     * Stores language as the user's choice, and the device language as the default when none is
     * stored yet, so that the start-up check keeps the choice while the device language stays.
     * Returns a context carrying it (locale and layout direction); screens apply the stored choice
     * in attachBaseContext.
     */
    public static Context setLocale(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SELECTED_LANGUAGE, language).apply();
        setDefault(context, getDefaultLanguage(context, Resources.getSystem().getConfiguration().locale.getLanguage()));
        return onAttach(context, language);
    }

    /**
     * The language last taken over from the system, or fallback when none was stored.
     */
    public static String getDefaultLanguage(Context context, String fallback) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(DEFAULT_LANGUAGE, fallback);
    }

    /**
     * Remembers language as the one last taken over from the system.
     */
    public static void setDefault(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(DEFAULT_LANGUAGE, language).apply();
    }

    /**
     * Makes language the process's default Locale, so formatting and everything else that reads
     * Locale.getDefault() follows it. The device country is kept when the language is the
     * device's own.
     */
    public static void setLN(Context context, String language) {
        if (!Locale.getDefault().getLanguage().equals(language)) {
            Locale.setDefault(new Locale(language));
        }
    }

    /**
     * A copy of the resources' configuration with language as its locale and layout direction
     * (right to left for Arabic).
     */
    private static Configuration configurationFor(Resources resources, String language) {
        Locale locale = new Locale(language);
        Configuration config = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            config.setLayoutDirection(locale);
        } else {
            config.locale = locale;
        }
        return config;
    }
}
