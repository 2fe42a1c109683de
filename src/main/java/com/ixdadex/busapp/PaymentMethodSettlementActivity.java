/*
 * Shows the amount due and, when the debit button is tapped, settles the app's current bookings
 * through a chain of two network calls. First it posts an invoice for those bookings with the
 * CB_DD payment type. Then it builds a token request from fields the server returned in that
 * invoice and sends it to the payment service. Finally it opens a review-settlement page carrying
 * the token in a Chrome Custom Tab. The Custom Tabs binding made in onCreate fills the client and
 * session fields asynchronously, so the session stays null until the connection callback runs.
 */
package com.ixdadex.busapp;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Headers;

import com.ixdadex.busapp.tasks.ActivityApiCallTask;
import com.ixdadex.busapp.tasks.ApiCallTask;
import com.ixdadex.busapp.tasks.ApiResultCallback;
import com.ixdadex.busapp.tasks.ApiResponseCallback;
import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.models.BookingInfoListRep;
import com.ixdadex.busapp.rest.models.CreditSummaryRep;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.rest.models.PaymentInfoRep;
import com.ixdadex.busapp.rest.models.PaymentType;
import com.ixdadex.busapp.rest.models.TokenGenerateRep;
import com.ixdadex.busapp.rest.models.TokenRep;
import com.ixdadex.busapp.widgets.AlertDialogHelper;
import com.ixdadex.busapp.widgets.CustomFontTextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import retrofit2.Call;

public class PaymentMethodSettlementActivity extends ActionBarActivity {

    /**
     * Set by the connection callback, and cleared on disconnect and in onDestroy.
     */
    CustomTabsClient customTabsClient;
    private CustomTabsServiceConnection serviceConnection;

    /**
     * Created from the connected client and passed to the tab builder, so a launched tab uses the
     * warmed-up connection.
     */
    CustomTabsSession customTabsSession;

    private CustomFontTextView debitButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_method_settlement);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Binding here gives Chrome time to connect and warm up before the user starts a payment.
        bindCustomTabsService();
        Intent intent = this.getIntent();
        // The amount shown on screen comes from a double extra and defaults to 0 when the extra is
        // absent.
        double amountToPay  = intent.getDoubleExtra("BOOKING_AMOUNT", 0);
        MainApplication application = (MainApplication) getApplication();

        // The booking id list in this object is used twice: it becomes the invoice's bookings and
        // gives the num-bookings count in the URL.
        final BookingInfoListRep rep = application.getBookingInfoList();
        CreditSummaryRep creditSummaryRep = rep.depositAccountRep;

        // The pattern groups thousands and shows no decimals, so 12500.0 is displayed as "12,500".
        DecimalFormat decimalFormat = new DecimalFormat("###,###");
        ((TextView)findViewById(R.id.paymentInfoMessage)).setText("To settle, pay amount: MMK "+decimalFormat.format(amountToPay));

        debitButton = (CustomFontTextView) findViewById(R.id.debit2);
        debitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = getIntent().getExtras();
                // Read at click time from an int extra; Bundle.getInt returns 0 when the key is
                // missing.
                int amountToPay = bundle.getInt("amountToPay");
                settleBooking(rep, amountToPay);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onDestroy() {
        // The service is unbound only when a connection object was created.
        if(serviceConnection != null) {
            unbindService(serviceConnection);
            customTabsClient = null;
            customTabsSession = null;
            super.onDestroy();
        }
    }

    /**
     * The invoice call runs first, and the token call is only started from the invoice success
     * callback, so the two requests never overlap.
     */
    public void settleBooking(final BookingInfoListRep bookingRep, int amountToPay) {

        // An indeterminate dialog that stays up across both calls and is dismissed in whichever
        // callback ends the chain.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Payment", "Initiating...", true);

        InvoiceRep invoiceRep = new InvoiceRep();
        invoiceRep.bookingIdList = bookingRep.bookingInfoIdList;
        invoiceRep.paymentInfoRep = new PaymentInfoRep();
        invoiceRep.paymentInfoRep.paymentType = PaymentType.CB_DD;

        // The count reflects the booking ids copied onto the invoice.
        Toast.makeText(this, "Going to generate invoice. Bookings : "+invoiceRep.bookingIdList.size(), Toast.LENGTH_LONG).show();

        final MainApplication application = (MainApplication) getApplication();
        Call<InvoiceRep> invoiceRepCall = application.getApiService().generateInvoice(invoiceRep);

        // Unlike the token task, this task is also given the application.
        final ApiCallTask<InvoiceRep> invoiceTask = new ApiCallTask<>(this, application, invoiceRepCall);
        invoiceTask.setCallback(new ApiResultCallback<InvoiceRep>() {
            @Override
            public void onSuccess(InvoiceRep invoiceRep) {

                // The same dialog is reused, only its message changes for the second step.
                progressDialog.setMessage("Connecting to payment portal...");

                final TokenGenerateRep tokenRequest =  new TokenGenerateRep();
                tokenRequest.setAccessToken(application.getToken());
                // BigDecimal.valueOf uses the double's canonical string, so an amount of 1500.0
                // becomes 1500.0 rather than an inexact binary expansion.
                tokenRequest.setAmount(BigDecimal.valueOf(invoiceRep.totalNetAmount.amount));
                tokenRequest.setInvoiceId(invoiceRep.invoiceId);
                tokenRequest.setInvoiceNumber(invoiceRep.invoiceRefNumber);
                // The merchant id, key and payment URL come from the payment info the server
                // filled in on the returned invoice, not from the request sent.
                tokenRequest.setMerchantId(invoiceRep.paymentInfoRep.merchantId);
                tokenRequest.setMerchantKey(invoiceRep.paymentInfoRep.merchantKey);
                tokenRequest.setPaymentUrl(invoiceRep.paymentInfoRep.paymentUrl);
                tokenRequest.setOperatorId(application.getOperatorId());
                tokenRequest.setPaymentType(PaymentType.CB_DD.toString());
                tokenRequest.setInvoiceType(invoiceRep.invoiceType.toString());

                // The token goes to the payment service, which is separate from the API service
                // that generated the invoice.
                Call<TokenRep> tokenRepCall = application.getPaymentService().generateToken(tokenRequest);
                final ActivityApiCallTask<TokenRep> tokenTask = new ActivityApiCallTask<>(PaymentMethodSettlementActivity.this,tokenRepCall);
                tokenTask.setCallback(new ApiResponseCallback<TokenRep>() {
                    @Override
                    public void onSuccess(TokenRep tokenRep, Headers response) {

                        // The dialog is dismissed before the tab opens so that it does not remain
                        // over the activity.
                        progressDialog.dismiss();

                        // The endpoint is concatenated directly, so it must end with a slash. For
                        // example, with 3 bookings and token abc the URL is the endpoint followed
                        // by reviewsettlement?num-bookings=3&token=abc.
                        String url = application.getPaymentEndpoint()+"reviewsettlement?num-bookings="+bookingRep.bookingInfoIdList.size()+
                                "&token="+ tokenRep.getToken();

                        // The toolbar uses the app's primary colour, and the page title is hidden.
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(customTabsSession)
                                .setToolbarColor(ContextCompat.getColor(PaymentMethodSettlementActivity.this, R.color.app_color_primary))
                                .setShowTitle(false)
                                .build();
                        customTabsIntent.launchUrl(PaymentMethodSettlementActivity.this, Uri.parse(url));
                    }

                    @Override
                    public void onError(Exception exception) {
                        progressDialog.dismiss();
                        System.out.println(exception);
                        exception.printStackTrace();
                        // The exception message is shown to the user after the stack trace is
                        // printed.
                        AlertDialogHelper.showAlert(PaymentMethodSettlementActivity.this, "Payment Error", exception.getMessage());
                    }

                });
                tokenTask.execute();
            }

            @Override
            public void onError(Exception exception) {
                progressDialog.dismiss();
                AlertDialogHelper.showAlert(PaymentMethodSettlementActivity.this,  "Generate Invoice Error ",exception.getMessage());
            }
        });
        invoiceTask.execute();
    }

    private void bindCustomTabsService() {
        serviceConnection = new CustomTabsServiceConnection() {

            @Override
            public  void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {

                //offer the object to the calling Activity
                customTabsClient = client;
                // Passes 0 as the flags value to warm up the browser process.
                customTabsClient.warmup(0);
                // A null callback means the session receives no navigation events.
                customTabsSession = customTabsClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the client is cleared here; the session field keeps its last value.
                customTabsClient = null;
            }
        };
        // Binds to the Chrome package by name, so the client and session remain null unless that
        // package's service connects.
        CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", serviceConnection);
    }
}
