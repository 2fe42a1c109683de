/*
 * The callback that ApiCallTask wraps a result callback into; success also brings the response
 * headers.
 */
package com.ixdadex.busapp.tasks;

import okhttp3.Headers;

/**
 * Like ApiResultCallback, with the answer's headers beside the body.
 */
public interface ApiResponseCallback<T> {
    void onSuccess(T result, Headers headers);

    void onError(Exception error);
}
