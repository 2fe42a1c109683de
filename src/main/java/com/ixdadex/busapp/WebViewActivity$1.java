package com.ixdadex.busapp;

import android.content.Intent;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewActivity$1 extends WebViewClient {

    final WebViewActivity activity;

    WebViewActivity$1(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Both substrings must be in the URL. On a match, My Bookings opens after 4000 ms, so the
        // confirmation page stays visible meanwhile.
        if(url.contains("confirmation") && url.contains("acmetravel")) {
            final Intent intent = new Intent(this.activity, MyBookingsActivity.class);
            (new Handler()).postDelayed(new WebViewActivity$1$1(this, intent), 4000L);
        }

        super.onPageFinished(view, url);
    }
}
