/*
 * Callback interface that delivers a single boolean result to its caller.
 */
package com.ixdadex.busapp;

interface BooleanCallback {
	void onResult(boolean value);
}
