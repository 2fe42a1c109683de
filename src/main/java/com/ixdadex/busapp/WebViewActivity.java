/*
 * Opens a payment page in a WebView by POSTing a form built from the invoice ID passed in the
 * Intent, then moves to the bookings screen once a confirmation page loads. onCreate builds and
 * sends the form. ConfirmationPageClient checks the URL of each finished page and, on a match,
 * posts an OpenMyBookingsTask to run four seconds later. That task starts MyBookingsActivity
 * through the client's activity reference.
 */
package com.ixdadex.busapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdadex.busapp.lumbini.R;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.EncodingUtils;

public class WebViewActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        MainApplication app = (MainApplication) this.getApplication();
        String invoiceID = getIntent().getStringExtra("INVOICE_ID");
        // Pads with zeros on the left to 20 characters, e.g. "4521" becomes sixteen zeros followed
        // by "4521"; IDs of 20 characters or more are left unchanged.
        invoiceID = StringUtils.leftPad(invoiceID, 20, '0');
        WebView webView = (WebView) findViewById(R.id.webView);

        // The client is installed before postUrl, so the first page load is already watched.
        webView.setWebViewClient(new ConfirmationPageClient(this));


        webView.setWebChromeClient(new WebChromeClient());
        // JavaScript is enabled before loading, so scripts on the first page can run.
        webView.getSettings().setJavaScriptEnabled(true);
        // The padded ID fills both the reference and the invoice number fields; every other field
        // is a fixed string, joined in form-urlencoded style without encoding.
        String postData = "REQUEST[1].MERCHANTID=MERCHANT_ID_PLACEHOLDER&REQUEST[1].REFERENCEID="+invoiceID+"&REQUEST[1].INVOICENO="+invoiceID+"&REQUEST[1].CURRENCY=MMK&REQUEST[1].AMOUNT=15000&REQUEST[1].ITEMNAME=Booking&REQUEST[1].ITEMDESC=Description";
        // postUrl sends the UTF-8 bytes of the form as the body of a POST request.
        webView.postUrl("https://online.cbbank.com.mm/CBPay/servletcontroller", EncodingUtils.getBytes(postData, "UTF-8"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_web_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    static class ConfirmationPageClient extends WebViewClient {

        final WebViewActivity activity;

        ConfirmationPageClient(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Both substrings must appear in the finished page's URL; any other page load is
            // passed straight to the superclass.
            if(url.contains("confirmation") && url.contains("acmetravel")) {
                final Intent intent = new Intent(this.activity, MyBookingsActivity.class);
                // The 4000 ms delay keeps the confirmation page on screen before My Bookings
                // opens; every matching page load posts another delayed start.
                new Handler().postDelayed(new OpenMyBookingsTask(this, intent), 4000L);
            }

            super.onPageFinished(view, url);
        }
    }

    /**
     * Deferred move to My Bookings, posted by ConfirmationPageClient once the confirmation page has
     * loaded.
     */
    static class OpenMyBookingsTask implements Runnable {

        /**
         * The activity is reached through the client, so the Intent starts from the activity that
         * created the client.
         */
        final ConfirmationPageClient client;
        final Intent intent;

        OpenMyBookingsTask(ConfirmationPageClient client, Intent intent) {
            this.client = client;
            this.intent = intent;
        }

        @Override
        public void run() {
            this.client.activity.startActivity(this.intent);
        }
    }
}
