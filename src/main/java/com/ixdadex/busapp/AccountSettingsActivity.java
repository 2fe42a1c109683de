/*
 * Shows the installation id read-only and lets the user edit the device label. Pressing save
 * writes the label to MainApplication, confirms with a toast and closes the screen.
 */
package com.ixdadex.busapp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdadex.busapp.lumbini.R;

/**
 * Shows this installation's id and edits the device label that new bookings carry.
 */
public class AccountSettingsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final MainApplication app = (MainApplication) getApplication();
        ((TextView) findViewById(R.id.installationIdTextView)).setText(app.getInstallationId());
        final EditText deviceLabelInput = (EditText) findViewById(R.id.device_label_edit_text);
        // The field starts with the label saved last, so saving untouched text keeps it.
        deviceLabelInput.setText(app.getDeviceLabel());

        Button saveButton = (Button) findViewById(R.id.saveAccountSettingsButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is saved as typed, with no trim or empty check. TravellerInfoActivity
                // later copies this label into each new booking's deviceNumber.
                app.setDeviceLabel(deviceLabelInput.getText().toString());
                Toast.makeText(AccountSettingsActivity.this, "Settings are saved", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
