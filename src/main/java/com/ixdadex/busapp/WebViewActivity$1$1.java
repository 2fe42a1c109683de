package com.ixdadex.busapp;

import android.content.Intent;

/**
 * Deferred move to My Bookings, posted by WebViewActivity$1 once the confirmation page has loaded.
 */
class WebViewActivity$1$1 implements Runnable {

    final WebViewActivity$1 client;
    final Intent intent;

    WebViewActivity$1$1(WebViewActivity$1 client, Intent intent) {
        this.client = client;
        this.intent = intent;
    }

    @Override
    public void run() {
        this.client.activity.startActivity(this.intent);
    }
}
