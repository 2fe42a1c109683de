/*
 * The result callback that ApiCallTask.setCallback accepts; ApiCallback implements it with an
 * error alert, leaving only onSuccess to subclasses.
 */
package com.ixdadex.busapp.tasks;

/**
 * Receives the answer of an ApiCallTask on the main thread: the body, or the cause of the failure.
 */
public interface ApiResultCallback<T> {
    void onSuccess(T result);

    /**
     * A network failure arrives as the IOException itself; an answer that is not 2xx as an
     * Exception carrying the server's message.
     */
    void onError(Exception error);
}
