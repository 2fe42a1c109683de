/*
 * Callback interface that delivers a single int result to its caller.
 */
package com.ixdadex.busapp;

interface IntCallback {

    void onResult(int value);

}
