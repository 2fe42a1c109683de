/*
 * Sends the saved user's name, with the typed current and new passwords, to the service, and keeps
 * the button disabled while the call runs. On success the saved user is replaced by one holding
 * the new password and the screen closes. On failure the button comes back and an alert shows the
 * error message.
 */
package com.ixdadex.busapp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.model.LoggedInUser;
import com.ixdadex.busapp.rest.models.CredentialsRep;
import com.ixdadex.busapp.tasks.ApiCallTask;
import com.ixdadex.busapp.tasks.ApiResultCallback;
import com.ixdadex.busapp.widgets.AlertDialogHelper;

import retrofit2.Call;

/**
 * Changes the signed-in agent's password. The service checks the current one; on success the
 * saved user keeps the new one, for auto sign-in and the account settings dialog.
 */
public class ChangePasswordActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final EditText currentPasswordInput = (EditText) findViewById(R.id.current_password_edit_text);
        final EditText newPasswordInput = (EditText) findViewById(R.id.new_password_edit_text);
        final Button changeButton = (Button) findViewById(R.id.change_password_button);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MainApplication app = (MainApplication) getApplication();
                // A signed-in user must already be saved before this runs. The name sent comes
                // from that user, not from the screen.
                final LoggedInUser user = app.getLastLoggedInUser();
                final CredentialsRep credentials = new CredentialsRep();
                credentials.username = user.getUserName();
                credentials.password = currentPasswordInput.getText().toString();
                credentials.newPassword = newPasswordInput.getText().toString();

                // The button is disabled before the call so a second tap cannot send another
                // request. Only onError turns it back on, since success closes the screen.
                changeButton.setEnabled(false);
                Call<Void> call = app.getApiService().changePassword(credentials);
                ApiCallTask<Void> task = new ApiCallTask<>(ChangePasswordActivity.this, app, call);
                task.setCallback(new ApiResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        // LoggedInUser is immutable, so a new one keeps the id, name and location.
                        // It takes credentials.newPassword, the value actually sent, even if the
                        // field has been edited since.
                        app.setLastLoggedInUser(new LoggedInUser(user.getUserId(), user.getUserName(), credentials.newPassword, user.getLocationId()));
                        Toast.makeText(ChangePasswordActivity.this, "Password is changed", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onError(Exception error) {
                        changeButton.setEnabled(true);
                        AlertDialogHelper.showAlert(ChangePasswordActivity.this, "Change Password Error", error.getMessage());
                    }
                });
                task.execute();
            }
        });
    }
}
