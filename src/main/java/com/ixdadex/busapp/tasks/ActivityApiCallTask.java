/*
 * The call runs in doInBackground, and any failure is stored in the error field. onPostExecute
 * then routes to onError, or to onSuccess with the body and headers. A non-2xx answer counts as a
 * failure that carries the server's message.
 */
package com.ixdadex.busapp.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs a Retrofit call off the main thread and hands its body and headers to the callback on it.
 */
public class ActivityApiCallTask<T> extends AsyncTask<Void, Void, Response<T>> {

    private final Call<T> call;

    /**
     * Must be set before execute(), because onPostExecute calls it without a null check.
     */
    private ApiResponseCallback<T> callback;

    private Exception error;

    /**
     * activity is the screen that shows the answer; the callback it gives runs on the main thread.
     */
    public ActivityApiCallTask(Activity activity, Call<T> call) {
        this.call = call;
    }

    public void setCallback(ApiResponseCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    protected Response<T> doInBackground(Void... params) {
        try {
            Response<T> response = call.execute();
            if (!response.isSuccessful()) {
                // The response is still returned, but setting error sends onPostExecute down the
                // error path.
                error = errorOf(response);
            }
            return response;
        } catch (IOException e) {
            // This also catches an IOException from errorOf while it reads the error body.
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Response<T> response) {
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onSuccess(response.body(), response.headers());
        }
    }

    /**
     * The server's message for an answer that is not 2xx: its body, else the status line.
     */
    static Exception errorOf(Response<?> response) throws IOException {
        String message = response.errorBody() != null ? response.errorBody().string() : "";
        if (message.isEmpty()) {
            // Example: an empty error body with status 404 and reason Not Found gives "404 Not
            // Found".
            message = response.code() + " " + response.message();
        }
        return new Exception(message);
    }
}
