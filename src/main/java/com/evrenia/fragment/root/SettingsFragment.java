package com.evrenia.fragment.root;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.evrenia.R;
import com.evrenia.activity.LanguageActivity;
import com.evrenia.utility.PreferencesUtility;
import com.evrenia.utility.Utility;
import com.evrenia.utility.Utils;
import com.evrenia.views.TypefacedTextView;

import java.util.Locale;

/**
 * Root tab holding the settings the app reads: the app language (opens LanguageActivity), video
 * autoplay (read by WebViewPlayer) and loading artist and album images (read by MainApplication's
 * image downloader). Each shows its stored value, refreshed on every resume.
 */
public class SettingsFragment extends Fragment {

    /**
     * Language codes in the order of LanguageActivity's list, paired with the same name strings.
     */
    private static final String[] LANGUAGE_CODES = {"en", "ar", "de", "es", "fil", "fr", "it", "nl", "pt", "zh", "pl"};
    private static final int[] LANGUAGE_NAMES = {R.string.en, R.string.ar, R.string.de, R.string.es, R.string.fil,
            R.string.fr, R.string.it, R.string.nl, R.string.pt, R.string.zh, R.string.pl};

    private TypefacedTextView textLanguage;
    private SwitchCompat switchAutoplay;
    private SwitchCompat switchImages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        LinearLayout relativeLanguage = v.findViewById(R.id.relativeLanguage);
        textLanguage = v.findViewById(R.id.textLanguage);
        switchAutoplay = v.findViewById(R.id.switchAutoplay);
        switchImages = v.findViewById(R.id.switchImages);

        relativeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LanguageActivity.class));
            }
        });

        // Values are shown first, so attaching the listeners afterwards writes nothing on open.
        showValues();
        switchAutoplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utility.setVideoAutoplayEnable(getActivity(), isChecked);
            }
        });
        switchImages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtility.getInstance(getActivity()).setLoadArtistAndAlbumImages(isChecked);
            }
        });

        Utils.trackEvent("Settings", "SettingsFragment", "root");
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from LanguageActivity, or after a change made elsewhere, the page shows the
        // stored values again. A switch whose value did not change fires no listener.
        showValues();
    }

    /**
     * Shows the stored language's name and both switches' stored values.
     */
    private void showValues() {
        textLanguage.setText(getLanguageName());
        switchAutoplay.setChecked(Utility.getVideoAutoplayEnable(getActivity()));
        switchImages.setChecked(PreferencesUtility.getInstance(getActivity()).loadArtistAndAlbumImages());
    }

    /**
     * Name of the language stored under "Locale.Helper.Selected.Language" (the device language
     * when none is stored), as LanguageActivity lists it. A code the list does not offer is shown
     * as English, the language the app's default strings are in.
     */
    private String getLanguageName() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String lang = prefs.getString("Locale.Helper.Selected.Language", Locale.getDefault().getLanguage());
        for (int i = 0; i < LANGUAGE_CODES.length; i++) {
            if (LANGUAGE_CODES[i].equals(lang)) {
                return getString(LANGUAGE_NAMES[i]);
            }
        }
        return getString(R.string.en);
    }
}
