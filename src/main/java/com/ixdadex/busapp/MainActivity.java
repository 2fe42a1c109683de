/*
 * Home screen that sends the user to the app's other screens. Five labels each open one activity,
 * and the options menu handles logout, password change, font settings and an account settings
 * screen that asks for the password first. The signed-in user and token are read from
 * MainApplication, which also stores them. In onCreate the activity registers itself as the
 * application's only locale listener. A locale change just sets recreateOnResume, and the next
 * onResume rebuilds the activity so its text reloads in the new language.
 */
package com.ixdadex.busapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.model.LoggedInUser;

import java.util.Locale;

public class MainActivity extends ActionBarActivity {

    /**
     * Set by the locale listener when the application's locale changes, which can happen while
     * another screen is in front. onResume reads it and resets it.
     */
    boolean recreateOnResume = false;

    /**
     * Shows a dialog built from dialog_password. Account settings opens only when the typed text
     * equals the stored password of the last logged-in user; otherwise a short "Incorrect
     * Password" toast appears and nothing opens.
     */
    public void showPasswordDialog(){

        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_password, null);

        new AlertDialog.Builder(this)
                .setView(dialogView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        // dialogView is final so the click handler can find the field it inflated.
                        // The text is read from that view after the dialog is dismissed.
                        EditText passwordEditText = (EditText)dialogView.findViewById(R.id.password_edit_text);
                        String enteredPasscode = passwordEditText.getText().toString();

                        MainApplication application = (MainApplication)getApplication();
                        LoggedInUser user = application.getLastLoggedInUser();
                        // Case-sensitive String.equals against the password that
                        // setLastLoggedInUser saved in preferences.
                        if(user.getPassword().equals(enteredPasscode)) {
                            startActivity(new Intent(MainActivity.this, AccountSettingsActivity.class));
                        }else{
                            Toast.makeText(MainActivity.this, "Incorrect Password", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        // Each of the five labels below starts one activity when tapped and leaves this activity
        // on the back stack, so pressing back returns here.
        TextView searchBusTextView = (TextView)findViewById(R.id.searchBusTextView);
        searchBusTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SearchTripActivity.class));
            }

        });

        TextView bookingsTextView = (TextView)findViewById(R.id.bookings);
        bookingsTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MyBookingsActivity.class));
            }

        });

        TextView settleInvoiceTextView = (TextView)findViewById(R.id.settleInvoice);
        settleInvoiceTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, OutstandingBookingsActivity.class));
            }

        });

        TextView invoicesTextView = (TextView)findViewById(R.id.invoices);
        invoicesTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, InvoicesActivity.class));
            }

        });

        TextView helpTextView = (TextView)findViewById(R.id.helpLabel);
        helpTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, HelpActivity.class));
            }

        });

        MainApplication application = (MainApplication)getApplication();

        Log.d("MainActivity", "Has token: " + application.hasToken());
        Log.d("MainActivity", "Agent ID: " + application.getLastLoggedInUser().getUserId());
        Log.d("MainActivity", "User: " + application.getLastLoggedInUser().getUserName());

        // A locale change recreates this activity the next time it resumes
        application.setLocaleListener(new LocaleCallback() {
            @Override
            public void onLocaleSelected(Locale locale) {
                recreateOnResume = true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue;

        int id = item.getItemId();

        // Logout clears the in-memory token, the stored user and the auto-sign-in flag before
        // opening LoginActivity. Afterwards hasToken is false, getLastLoggedInUser returns null
        // and isAutoSignIn reads false. finish removes this screen from the back stack.
        if(id == R.id.action_logout){
            MainApplication application = (MainApplication)getApplication();
            application.clearToken();
            application.clearLastLoggedInUser();
            application.setAutoSignIn(false);
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            retValue = true;
        }else if(id == R.id.action_change_password){
            startActivity(new Intent(MainActivity.this, ChangePasswordActivity.class));
            retValue = true;
        }else if(id == R.id.action_font_settings){
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            // Font settings and account settings start their screen, then still take the return
            // value from the superclass. Logout and change password return true directly.
            retValue = super.onOptionsItemSelected(item);
        }else if(id == R.id.action_account_settings){
            showPasswordDialog();
            retValue = super.onOptionsItemSelected(item);
        }else{
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // recreate is posted to the main looper with a 1 ms delay instead of being called inside
        // onResume, so it runs after onResume has returned. The flag is cleared at once, so one
        // locale change causes only one recreation.
        if(recreateOnResume) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            }, 1);
            recreateOnResume = false;
        }
    }
}
