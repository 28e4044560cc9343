/*
 * Shows a list of eleven languages, puts a check icon on the one currently saved in the default
 * shared preferences, and switches the app language when a row is tapped. onCreate loads a banner
 * ad, makes the back image finish the screen, builds the list of names, and binds it through an
 * anonymous ArrayAdapter whose getView reads the saved language each time it draws a row. A tap
 * maps the row position to a language code through LocaleHelper.setLocale, then refreshes the
 * adapter and recreates the activity so it reloads in the new language. The order of the names
 * must match both the position checks in getView and the cases in the click switch.
 */
package com.evrenia.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrenia.R;
import com.evrenia.utility.LocaleHelper;
import com.evrenia.utility.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageActivity extends BaseActivity {

    /**
     * Kept as a field so the click listener can call notifyDataSetChanged on the same adapter the
     * list uses.
     */
    ArrayAdapter adapter;

    private AdView mAdView;
    private AdRequest adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lang);
        mAdView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        // Runs on every onCreate, so a new ad request is made each time a language change
        // recreates the screen.
        mAdView.loadAd(adRequest);
        ImageView imageBack = findViewById(R.id.imageBack);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView langListView = findViewById(R.id.langListView);
        // The list index is the only link between a display name and its language code. For
        // example, index 4 must stay "fil" in getView and in the click switch.
        final ArrayList languageNames = new ArrayList();

        languageNames.add(getString(R.string.en));
        languageNames.add(getString(R.string.ar));
        languageNames.add(getString(R.string.de));
        languageNames.add(getString(R.string.es));
        languageNames.add(getString(R.string.fil));
        languageNames.add(getString(R.string.fr));
        languageNames.add(getString(R.string.it));
        languageNames.add(getString(R.string.nl));
        languageNames.add(getString(R.string.pt));
        languageNames.add(getString(R.string.zh));
        languageNames.add(getString(R.string.pl));


        // super.getView inflates language_cell and fills text1. The override adds the check mark
        // and the alternating background.
        adapter = new ArrayAdapter(this, R.layout.language_cell, android.R.id.text1, languageNames) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textTitle = view.findViewById(android.R.id.text1);
                ImageView imagecheck = view.findViewById(R.id.imageCheck);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                // Reads the saved code under this key. With nothing stored, it falls back to the
                // device language, so a device set to German with no saved choice checks row 2.
                String lang = prefs.getString("Locale.Helper.Selected.Language", Locale.getDefault().getLanguage());
                try {
                    // Each branch pairs one code with one row index. A code whose row does not
                    // match, or a code not in the list, falls through to the else and hides the
                    // icon.
                    if (lang.equals(("en")) && position == 0) {
                        imagecheck.setVisibility(View.VISIBLE);
                    } else if (lang.equals(("ar")) && position == 1) {
                        imagecheck.setVisibility(View.VISIBLE);
                    } else if (lang.equals(("de")) && position == 2) {
                        imagecheck.setVisibility(View.VISIBLE);
                    } else if (lang.equals(("es")) && position == 3) {
                        imagecheck.setVisibility(View.VISIBLE);
                    } else if (lang.equals(("fil")) && position == 4) {
                        imagecheck.setVisibility(View.VISIBLE);
                    } else if (lang.equals(("fr")) && position == 5) {
                        imagecheck.setVisibility(View.VISIBLE);
                    } else if (lang.equals(("it")) && position == 6) {
                        imagecheck.setVisibility(View.VISIBLE);
                    } else if (lang.equals(("nl")) && position == 7) {
                        imagecheck.setVisibility(View.VISIBLE);
                    } else if (lang.equals(("pt")) && position == 8) {
                        imagecheck.setVisibility(View.VISIBLE);
                    } else if (lang.equals(("zh")) && position == 9) {
                        imagecheck.setVisibility(View.VISIBLE);
                    } else if (lang.equals(("pl")) && position == 10) {
                        imagecheck.setVisibility(View.VISIBLE);
                    }else {
                        imagecheck.setVisibility(View.GONE);
                    }
                    textTitle.setText((CharSequence) languageNames.get(position));
                    // Even rows are white and odd rows light grey. For example, row 3 (es) is 242
                    // grey and row 4 (fil) is white.
                    if ((position % 2) == 0) {
                        view.setBackgroundColor(Color.rgb(255, 255, 255));
                    } else
                        view.setBackgroundColor(Color.rgb(242, 242, 242));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return view;
            }
        };
        langListView.setAdapter(adapter);

        langListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // Maps the tapped row to the code that getView checks for that same row. Any
                    // other position falls back to "en".
                    switch (position) {
                        case 0:
                            LocaleHelper.setLocale(LanguageActivity.this, "en");
                            break;
                        case 1:
                            LocaleHelper.setLocale(LanguageActivity.this, "ar");
                            break;
                        case 2:
                            LocaleHelper.setLocale(LanguageActivity.this, "de");
                            break;
                        case 3:
                            LocaleHelper.setLocale(LanguageActivity.this, "es");
                            break;
                        case 4:
                            LocaleHelper.setLocale(LanguageActivity.this, "fil");
                            break;
                        case 5:
                            LocaleHelper.setLocale(LanguageActivity.this, "fr");
                            break;
                        case 6:
                            LocaleHelper.setLocale(LanguageActivity.this, "it");
                            break;
                        case 7:
                            LocaleHelper.setLocale(LanguageActivity.this, "nl");
                            break;
                        case 8:
                            LocaleHelper.setLocale(LanguageActivity.this, "pt");
                            break;
                        case 9:
                            LocaleHelper.setLocale(LanguageActivity.this, "zh");
                            break;
                        case 10:
                            LocaleHelper.setLocale(LanguageActivity.this, "pl");
                            break;
                        default:
                            LocaleHelper.setLocale(LanguageActivity.this, "en");
                    }
                    // Redraws the rows so the check icon moves to the newly saved language before
                    // the screen is rebuilt.
                    adapter.notifyDataSetChanged();

                    // Destroys and recreates the activity so its layouts and strings load again in
                    // the newly set locale.
                    recreate();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // Because onCreate runs again after recreate, this event is also logged after every
        // language change.
        Utils.trackEvent("Language", "LanguageActivity", "activity");

    }

}
