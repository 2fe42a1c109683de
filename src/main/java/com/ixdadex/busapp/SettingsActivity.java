/*
 * Lets the user pick a display language from a fixed list and, for one locale, a font option, then
 * saves both to the application object. Picking from the dialog only updates currentLocale, the
 * label and the checkbox's visibility, and nothing is stored until Save is tapped. The checkbox is
 * shown only while the chosen locale's country is "ZA".
 */
package com.ixdadex.busapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdadex.busapp.lumbini.R;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class SettingsActivity extends ActionBarActivity {
    /**
     * The map keeps insertion order, so the dialog lists languages in the order they are added.
     * Its keys are the ids that findLanguage looks up and the dialog maps back from.
     */
    static final Map<String, LocalizedText> LANGUAGES = new LinkedHashMap<String, LocalizedText>() {{
        put("en", new LocalizedText("English", new Locale("en")));
        put("en-rMM", new LocalizedText("Myanmar (Unicode)", new Locale("en", "MM")));
        put("en-rZA", new LocalizedText("Myanmar (Zawgyi)", new Locale("en", "ZA")));
    }};

    Locale currentLocale = null;

    /**
     * Fills two parallel arrays in map order, so the tapped row index `which` picks the matching
     * key. Cancel closes the dialog without calling the callback.
     */
    final void showLanguageDialog(final LocalizedTextCallback callback) {
        //convert languages to text list
        final String[] languageIds = new String[LANGUAGES.size()];
        final String[] languageTexts = new String[LANGUAGES.size()];
        int i = 0;
        for (String k : LANGUAGES.keySet()) {
            languageIds[i] = k;
            languageTexts[i] = LANGUAGES.get(k).getText();
            i++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Language");

        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, android.R.id.text1, languageTexts);

        builder.setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                String key = languageIds[which];
                LocalizedText item = LANGUAGES.get(key);
                callback.onResult(item);
            }
        });

        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Chooses by country only: "MM" gives "en-rMM", "ZA" gives "en-rZA", and any other country, or
     * none, falls back to the "en" entry.
     */
    private static LocalizedText findLanguage(Locale locale) {
        String key = "en";

        if (locale.getCountry() != null) {
            if (locale.getCountry().equals("MM")) {
                key = "en-rMM";
            } else if (locale.getCountry().equals("ZA")) {
                key = "en-rZA";
            }
        }
        return LANGUAGES.get(key);
    }

    /**
     * True only for country "ZA". This result decides whether the font checkbox is shown.
     */
    static boolean isZawgyi(Locale locale) {
        if (locale.getCountry() != null) {
            return locale.getCountry().equals("ZA");
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TextView localeView = (TextView) findViewById(R.id.localeTextView);
        final AppCompatCheckBox zawgyiCheckBox = (AppCompatCheckBox) findViewById(R.id.userSystemFontCheckBox);
        Button saveButton = (Button) findViewById(R.id.saveSettingsButton);

        MainApplication app = (MainApplication) getApplication();

        currentLocale = app.getLocale();

        // The checkbox is hidden first and shown only for the "ZA" locale. Its checked state is
        // loaded from the app in any case, so it keeps that value while hidden.
        zawgyiCheckBox.setVisibility(View.GONE);
        zawgyiCheckBox.setChecked(app.isUseZawgyiFont());

        if (SettingsActivity.isZawgyi(currentLocale)) {
            zawgyiCheckBox.setVisibility(View.VISIBLE);
        }

        localeView.setText(findLanguage(currentLocale).getText());

        localeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog(new LocalizedTextCallback() {
                    @Override
                    public void onResult(LocalizedText lt) {
                        currentLocale = lt.getLocale();
                        localeView.setText(lt.getText());
                        if (isZawgyi(currentLocale)) {
                            zawgyiCheckBox.setVisibility(View.VISIBLE);
                        } else {
                            zawgyiCheckBox.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the locale and the checkbox state together, then closes the screen. The
                // checkbox state is saved even when the box is hidden, and with a null locale
                // nothing happens.
                if (currentLocale != null) {
                    MainApplication app = (MainApplication) getApplication();
                    app.setLocale(currentLocale);
                    app.setUseZawgyiFont(zawgyiCheckBox.isChecked());
                    Toast.makeText(SettingsActivity.this, "Language is changed", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
