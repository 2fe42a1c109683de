/*
 * Signs the user in and then replaces itself with MainActivity. The sign-in button is enabled only
 * once both fields hold enough text. Its click handler sends the credentials through
 * ActivityApiCallTask. On an authenticated reply it stores on MainApplication the token, a
 * LoggedInUser built from response headers and the typed values, and the auto sign-in choice. At
 * the end of onCreate, if auto sign-in was saved along with a user, the saved name and password
 * are filled in and the same click handler runs, so the listeners must be attached first. An
 * auto-fill button takes the same path with fixed values.
 */
package com.ixdadex.busapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Headers;

import com.ixdadex.busapp.model.LoggedInUser;
import com.ixdadex.busapp.tasks.ActivityApiCallTask;
import com.ixdadex.busapp.tasks.ApiResponseCallback;
import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.models.AuthenticationTokenRep;
import com.ixdadex.busapp.rest.models.CredentialsRep;

import java.io.IOException;

import retrofit2.Call;

public class LoginActivity extends ActionBarActivity {
    public static String TAG = "LoginActivity";

    /**
     * finish removes the login screen, so going back from MainActivity does not return here.
     */
    final void openMainActivity() {
        Intent openMainActivity = new Intent(this, MainActivity.class);
        startActivity(openMainActivity);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final MainApplication application = (MainApplication) getApplication();

        setContentView(R.layout.activity_login);
        final EditText emailInput = (EditText) findViewById(R.id.email_edit_text);
        final EditText passwordInput = (EditText) findViewById(R.id.password_edit_text);
        final Button signInButton = (Button) findViewById(R.id.sign_in_button);
        final CheckBox autoSignInCheckBox = (CheckBox) findViewById(R.id.auto_sign_in);
        final TextView errorMessage = (TextView) findViewById(R.id.error_message);

        // One watcher serves both fields, so a change in either one re-checks both lengths.
        TextWatcher inputFieldWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean enableButton = false;
                // Each field needs at least four characters: "abc" leaves the button off, and
                // "abcd" in both fields turns it on.
                if (emailInput.getText().length() > 3 && passwordInput.getText().length() > 3) {
                    enableButton = true;
                }
                signInButton.setEnabled(enableButton);
            }
        };

        emailInput.addTextChangedListener(inputFieldWatcher);
        passwordInput.addTextChangedListener(inputFieldWatcher);

        application.getApiService();
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is indeterminate, and both the success and error callbacks dismiss
                // it.
                final ProgressDialog dialog = ProgressDialog.show(LoginActivity.this, "Signing In", "Please wait...", true);

                final String username = emailInput.getText().toString();
                final String password = passwordInput.getText().toString();

                CredentialsRep credentials = new CredentialsRep();
                credentials.username = username;
                credentials.password = password;

                Call<AuthenticationTokenRep> call = application.getApiService().login(credentials);
                ActivityApiCallTask<AuthenticationTokenRep> signIn = new ActivityApiCallTask<>(LoginActivity.this, call);
                signIn.setCallback(new ApiResponseCallback<AuthenticationTokenRep>() {
                    @Override
                    public void onSuccess(final AuthenticationTokenRep token, final Headers headers) {
                        dialog.dismiss();
                        // A reply can arrive without error yet report authenticated as false,
                        // which is shown as a failed log-in.
                        if (token.authenticated) {
                            signInButton.setText("Sign In");
                            signInButton.setEnabled(false);
                            errorMessage.setVisibility(View.GONE);
                            application.setToken(token.authenticationToken);

                            // The user and location ids come from the response headers, and a
                            // missing header gives null. Both ids are stored together with the
                            // typed name and password.
                            String userId = headers.get("Userid");
                            String locationId = headers.get("Locationid");
                            LoggedInUser loggedInUser = new LoggedInUser(userId, username, password, locationId);

                            application.setLastLoggedInUser(loggedInUser);
                            // The checkbox state is saved only after a successful sign-in.
                            application.setAutoSignIn(autoSignInCheckBox.isChecked());
                            openMainActivity();
                        } else {
                            signInButton.setText("Sign In");
                            signInButton.setEnabled(true);
                            errorMessage.setText("Log-in failed.");
                            errorMessage.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        dialog.dismiss();
                        signInButton.setText("Sign In");
                        signInButton.setEnabled(true);
                        // An IOException is reported as no connection, and every other error gets
                        // the generic message.
                        String message = error instanceof IOException ? "No internet connection." : "Log-in failed";
                        errorMessage.setText(message);
                        errorMessage.setVisibility(View.VISIBLE);
                    }
                });
                // The button is disabled before the call runs, so a second tap cannot start
                // another request while one is pending.
                signInButton.setEnabled(false);
                signInButton.setText("Signing-in...");
                errorMessage.setVisibility(View.GONE);
                signIn.execute();
            }
        });

        Button autoFillButton = (Button) findViewById(R.id.auto_fill_button);


        autoFillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the operator id held by MainApplication before the fields are filled.
                Toast.makeText(LoginActivity.this, "Operator ID : " + application.getOperatorId(), Toast.LENGTH_SHORT).show();
                emailInput.setText("sample_operator");
                passwordInput.setText("PASSWORD_PLACEHOLDER");
                signInButton.setEnabled(true);
                // Runs the normal sign-in handler with the filled values, so the result is handled
                // exactly as for a manual tap.
                signInButton.performClick();

            }
        });

        // Needs both the saved preference and a saved user. The stored password is reused, and the
        // click happens here because the sign-in listener is already attached.
        if (application.isAutoSignIn() && application.getLastLoggedInUser() != null) {
            LoggedInUser lastLoggedInUser = application.getLastLoggedInUser();
            emailInput.setText(lastLoggedInUser.getUserName());
            passwordInput.setText(lastLoggedInUser.getPassword());
            autoSignInCheckBox.setChecked(true);
            signInButton.performClick();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed with no action taken, and any other item goes to the
        // superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
