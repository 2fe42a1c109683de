/*
 * Base callback whose failures become an "Error" alert over the activity it was built with.
 * Subclasses supply only onSuccess, or override onError to handle failures themselves.
 */
package com.ixdadex.busapp.tasks;

import android.app.Activity;

import com.ixdadex.busapp.widgets.AlertDialogHelper;

/**
 * An ApiResultCallback whose errors are shown to the user in an alert over the given activity.
 */
public abstract class ApiCallback<T> implements ApiResultCallback<T> {

    private final Activity activity;

    public ApiCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Exception error) {
        AlertDialogHelper.showAlert(activity, "Error", error.getMessage());
    }
}
