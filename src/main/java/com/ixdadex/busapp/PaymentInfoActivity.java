/*
 * Sends a pay-now submission for the invoice and transaction ids passed in the starting intent,
 * and reports the result in toasts. Leaving by back or the up button first asks for confirmation,
 * and only a yes closes the screen.
 */
package com.ixdadex.busapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixdadex.busapp.tasks.ApiCallTask;
import com.ixdadex.busapp.tasks.ApiResultCallback;
import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.models.PaymentInfoRep;
import com.ixdadex.busapp.rest.models.PaymentInfoType;
import com.ixdadex.busapp.rest.models.PaymentType;

import retrofit2.Call;

public class PaymentInfoActivity extends ActionBarActivity {

    /**
     * Shows a yes/no dialog. Yes finishes the activity; no only closes the dialog and stays on the
     * screen.
     */
    private void confirmDismiss() {
        new AlertDialog.Builder(this)
                .setTitle("Dismiss the current selection?")
                .setMessage("Your current selection will be dismissed.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Back is routed through the confirmation, so pressing it never finishes the screen directly.
     */
    @Override
    public void onBackPressed() {
        this.confirmDismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setSubtitle(Html.fromHtml("<small>" + getString(R.string.app_name) + "</small>"));
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extras are read once and captured by the click handler, so repeated submits send the
        // same invoice and transaction ids.
        String bookingId = getIntent().getStringExtra("BOOKING_ID");
        final String invoiceId = getIntent().getStringExtra("INVOICE_ID");
        final String transactionId  = getIntent().getStringExtra("INTENT_KEY_PAYMENT_TRANSACTION_ID");
        Button button = (Button) findViewById(R.id.submitPayment);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(PaymentInfoActivity.this, "Invoice ID : " + invoiceId, Toast.LENGTH_LONG).show();

                PaymentInfoRep paymentInfoRep = new PaymentInfoRep();
                paymentInfoRep.invoiceId = invoiceId;
                paymentInfoRep.transactionId = transactionId;


                // Both types are fixed, so every submission from this screen is a pay-now of that
                // one payment type.
                paymentInfoRep.paymentType = PaymentType.CB_DD;
                paymentInfoRep.paymentInfoType = PaymentInfoType.PAY_NOW;


                final MainApplication application = (MainApplication) getApplication();

                Call<PaymentInfoRep> call = application.getApiService().submitPaymentInfo(paymentInfoRep);

                // The request goes through ApiCallTask, and its outcome arrives in exactly one of
                // the two callbacks below.
                ApiCallTask<PaymentInfoRep> apiCallTask = new ApiCallTask<>(PaymentInfoActivity.this, application, call);
                apiCallTask.setCallback(new ApiResultCallback<PaymentInfoRep>() {
                    @Override
                    public void onSuccess(PaymentInfoRep result) {
                        // On success only the returned payment id is shown, and the screen stays
                        // open.
                        Toast.makeText(PaymentInfoActivity.this, "Your booking is confirmed. Payment ID : " + result.paymentInfoId, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Exception e) {

                        Toast.makeText(PaymentInfoActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();

                    }

                });

                apiCallTask.execute();

            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_payment_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        } else if (id == android.R.id.home) {
            // The up button goes through the same confirmation as back instead of navigating
            // straight up.
            confirmDismiss();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
