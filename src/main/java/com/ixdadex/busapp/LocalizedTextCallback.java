/*
 * Callback interface that delivers one LocalizedText result to its caller.
 */
package com.ixdadex.busapp;

interface LocalizedTextCallback {
	void onResult(LocalizedText text);
}
