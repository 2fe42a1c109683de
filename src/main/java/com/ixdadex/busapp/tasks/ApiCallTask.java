/*
 * Adapts the body-only ApiResultCallback to the ApiResponseCallback that ActivityApiCallTask
 * delivers to, so callers that ignore headers can still use the task. The constructor passes only
 * the activity and the call on. setCallback wraps the given callback and drops the headers on
 * success.
 */
package com.ixdadex.busapp.tasks;

import android.app.Activity;

import com.ixdadex.busapp.MainApplication;

import okhttp3.Headers;
import retrofit2.Call;

/**
 * Runs a Retrofit call of the application's services (ApiService, BusApi) off the main thread and
 * hands the body to the callback on it.
 */
public class ApiCallTask<T> extends ActivityApiCallTask<T> {

    public ApiCallTask(Activity activity, MainApplication application, Call<T> call) {
        super(activity, call);
    }

    public void setCallback(final ApiResultCallback<T> callback) {
        setCallback(new ApiResponseCallback<T>() {
            @Override
            public void onSuccess(T result, Headers headers) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Exception error) {
                callback.onError(error);
            }
        });
    }
}
