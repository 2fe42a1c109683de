/*
 * Lets a user pay for a booking whose id and seat list arrive in the launching intent, either from
 * their agent account balance or through a web payment page. onCreate shows a progress layout and
 * fetches the agent record; on success it swaps in the payment layout, shows the booking summary
 * and wires the two payment buttons, and on failure it shows a message layout with the error. The
 * account path asks for confirmation, calls the credit-payment API and then opens booking details.
 * The direct-debit path creates an invoice, exchanges it for a payment token and opens the payment
 * page in a custom tab, using the session bound at creation.
 */
package com.ixdadex.busapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import okhttp3.Headers;

import com.ixdadex.busapp.tasks.ActivityApiCallTask;
import com.ixdadex.busapp.tasks.ApiCallTask;
import com.ixdadex.busapp.tasks.ApiResultCallback;
import com.ixdadex.busapp.tasks.ApiResponseCallback;
import com.ixdadex.busapp.util.FontConverter;
import com.ixdadex.busapp.util.FontHelper;
import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.models.AgentRep;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.CreditPaymentInfoRep;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.rest.models.PaymentInfoRep;
import com.ixdadex.busapp.rest.models.PaymentType;
import com.ixdadex.busapp.rest.models.TokenGenerateRep;
import com.ixdadex.busapp.rest.models.TokenRep;
import com.ixdadex.busapp.widgets.AlertDialogHelper;
import com.ixdadex.busapp.widgets.CustomFontTextView;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PaymentMethodActivity extends ActionBarActivity {


    /**
     * Set only when the custom-tabs service connects. Until then client and session stay null, and
     * the tab builder later receives whatever session holds at that moment.
     */
    CustomTabsClient client;
    CustomTabsSession session;
    private CustomTabsServiceConnection serviceConnection;
    /**
     * Assigned only inside the agent success callback, after the pay-later listener is registered.
     * It is a field so the pay-later confirmation and error callbacks can disable and re-enable
     * it.
     */
    CustomFontTextView    debitButton = null;

    /**
     * Binds to the custom-tabs service of the browser package named below. On connect it warms up
     * the browser and opens a session for the payment tab. On disconnect only client is cleared,
     * and session keeps its old value.
     */
    private void bindChromeService() {
        serviceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient customTabsClient) {
                client = customTabsClient;
                // Passes zero as the warmup flags.
                client.warmup(0L);
                session = client.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                client = null;
            }
        };
        CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", serviceConnection);
    }

    /**
     * Reads the booking from the application object rather than the intent and writes a four-line
     * summary: route, date and time, traveller and seats, and total. For example, a 15000.75 total
     * prints as "Total: 15000 MMK", and seats print in list form such as "[A1, A2]".
     */
    final void showBookingSummary(ArrayList<String> seatNumbers){
        SimpleDateFormat dayFormat = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
        DateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

        TextView bookingSummaryTextView = (TextView)findViewById(R.id.bookingSummaryTextView);
        MainApplication application = (MainApplication)getApplication();
        BookingInfoRep bookingInfoRep = application.getBookingInfo();

        boolean isMyanmar = application.isMyanmarLocale();
        // Myanmar names go through convertText before display, while English names are used as
        // stored.
        String sourceText = isMyanmar?application.convertText(bookingInfoRep.subRouteRep.source.nameMM):bookingInfoRep.subRouteRep.source.nameEN;
        String destinationText = isMyanmar? application.convertText(bookingInfoRep.subRouteRep.destination.nameMM):bookingInfoRep.subRouteRep.destination.nameEN;
        String date = dayFormat.format(bookingInfoRep.tripRep.scheduleRep.subRouteDepartureDateTime);
        String time = timeFormat.format(bookingInfoRep.tripRep.scheduleRep.subRouteDepartureDateTime);
        // The int cast drops any fraction rather than rounding it.
        String amount = ((int)(bookingInfoRep.totalAmount.amount))+" MMK";
        String route = sourceText+"-"+destinationText;
        String dateTime = date + ", "+ time;
        // The traveller name goes through FontConverter, and the seat list is joined by its own
        // toString.
        String travellerAndSeatNumbers = "Traveller: "+ FontConverter.convert(bookingInfoRep.primaryTraveller.name) +" | Seat Numbers: "+seatNumbers;
        String totalAmount = "Total: "+amount;
        String summaryMessage = route+"\n"+dateTime+"\n"+travellerAndSeatNumbers+"\n"+totalAmount;
        bookingSummaryTextView.setText(summaryMessage);
        bookingSummaryTextView.setTypeface(FontHelper.getTypeface(this,Typeface.NORMAL));
    }

    /**
     * Yes finishes this activity and drops the selection. No only closes the dialog.
     */
    private void showDismissDialog(){
        new AlertDialog.Builder(this)
                .setTitle("Dismiss the current selection?")
                .setMessage("Your current selection will be dismissed.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }})
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Back goes through the same confirmation as the toolbar up button, so leaving always asks
     * first.
     */
    @Override
    public void onBackPressed() {
        showDismissDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress layout shows while the agent request runs, and one of the two callbacks
        // below replaces it.
        setContentView(R.layout.activity_progress);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindChromeService();


        // get the booking info from the intent
        final String bookingId = getIntent().getStringExtra("BOOKING_ID");
        double totalAmount = getIntent().getDoubleExtra("BOOKING_AMOUNT", 0);
        final ArrayList<String> seatNumbers = getIntent().getStringArrayListExtra("INTENT_KEY_SEAT_NUMBERS");
        MainApplication app = (MainApplication)getApplication();
        // The agent is looked up by the last logged-in user's id, and the balance shown below
        // comes from that record.
        retrofit2.Call<AgentRep> apiCall = app.getApiService().getAgent(app.getLastLoggedInUser().getUserId());
        ApiCallTask<AgentRep> apiCallTask = new ApiCallTask<>(this, app, apiCall);
        apiCallTask.setCallback(new ApiResultCallback<AgentRep>() {
            @Override
            public void onSuccess(AgentRep rep) {
                // Swapping the layout discards the earlier views, so the toolbar is found and set
                // again from the new layout, and every later findViewById reads this layout.
                setContentView(R.layout.activity_payment_method);
                Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
                toolbar.setSubtitle(Html.fromHtml( "<small>"+getString(R.string.app_name)+"</small>" ));

                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                showBookingSummary(seatNumbers);
                // Deposit plus credit limit minus used amount. For example, 50000 + 100000 - 30000
                // gives 120000, shown as "120,000".
                final double totalAvailable = rep.depositAmount.amount + rep.creditLimit.amount - rep.usedAmount.amount;
                // Groups by thousands and shows no decimals. DecimalFormat rounds half-even by
                // default, so 120000.5 shows as "120,000".
                final DecimalFormat amountFormat = new DecimalFormat("###,###");

                final CustomFontTextView payLaterView = (CustomFontTextView)findViewById(R.id.paylater);
                payLaterView.setText(getString(R.string.label_pay_from_account, amountFormat.format(totalAvailable)));
                payLaterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both payment buttons are disabled so only one payment path can start.
                        // They are re-enabled when the user answers No or when a payment call
                        // fails.
                        payLaterView.setEnabled(false);
                        debitButton.setEnabled(false);
                        View view = getLayoutInflater().inflate(R.layout.dialog_confirm_pay_later, null);
                        CustomFontTextView messageTV = (CustomFontTextView)view.findViewById(R.id.message);
                        messageTV.setText(getString(R.string.label_confirm_pay_from_account, amountFormat.format(totalAvailable)));
                        // setCancelable(false) means the dialog can only close through Yes or No.
                        // That matters because No is the only path here that re-enables both
                        // buttons.
                        new AlertDialog.Builder(PaymentMethodActivity.this)
                                .setTitle("Confirm Payment.")
                                .setView(view)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                                        // The credit-payment request carries only the booking id.
                                        CreditPaymentInfoRep creditPaymentInfoRep = new CreditPaymentInfoRep();
                                        creditPaymentInfoRep.bookingId = bookingId;
                                        MainApplication app = (MainApplication)getApplication();
                                        retrofit2.Call<CreditPaymentInfoRep> apiCall = app.getApiService().payByCredit(creditPaymentInfoRep);
                                        // The progress dialog is dismissed in both callbacks
                                        // before anything else happens.
                                        final ProgressDialog dialog = ProgressDialog.show(PaymentMethodActivity.this, "Payment", "Making pay later payment. Please wait...");
                                        ApiCallTask<CreditPaymentInfoRep> apiCallTask = new ApiCallTask<>(PaymentMethodActivity.this, app, apiCall);
                                        apiCallTask.setCallback(new ApiResultCallback<CreditPaymentInfoRep>() {
                                            @Override
                                            public void onSuccess(CreditPaymentInfoRep rep) {
                                                dialog.dismiss();
                                                // On success it opens booking details with flags to
                                                // show the confirmation and a main-page button. This
                                                // activity is not finished, so it stays in the back
                                                // stack.
                                                Intent intent = new Intent(PaymentMethodActivity.this, BookingDetailsActivity.class);
                                                intent.putExtra("BOOKING_ID", bookingId);
                                                intent.putExtra("INTENT_KEY_SHOW_CONFIRMATION", true);
                                                intent.putExtra("INTENT_KEY_SHOW_GO_MAIN_PAGE_BTN", true);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void onError(Exception x) {
                                                dialog.dismiss();
                                                AlertDialogHelper.showAlert(PaymentMethodActivity.this, "Pay By Deposit Error", x.getMessage());
                                                // The error text replaces the button's balance
                                                // label, and the buttons become tappable again for a
                                                // retry.
                                                payLaterView.setText(x.getMessage());
                                                payLaterView.setEnabled(true);
                                                debitButton.setEnabled(true);
                                            }
                                        });
                                        apiCallTask.execute();
                                    }})
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int whichButton) {
                                        payLaterView.setEnabled(true);
                                        debitButton.setEnabled(true);
                                    }})
                                .setCancelable(false)
                                .show();
                    }
                });

                debitButton = (CustomFontTextView) findViewById(R.id.debit2);
                debitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These buttons are disabled just as in the pay-later path. Each of the
                        // two error callbacks re-enables them.
                        payLaterView.setEnabled(false);
                        debitButton.setEnabled(false);
                        InvoiceRep invoice = new InvoiceRep();
                        invoice.bookingIdList = new ArrayList<>();
                        invoice.bookingIdList.add(bookingId);
                        invoice.paymentInfoRep = new PaymentInfoRep();
                        // The invoice is created for the single booking with direct-debit type,
                        // and the same type is sent again with the token request.
                        invoice.paymentInfoRep.paymentType = PaymentType.CB_DD;
                        // One progress dialog spans both the invoice and token calls. Its message
                        // is updated between them, and it is dismissed only in a final callback.
                        final ProgressDialog dialog = ProgressDialog.show(PaymentMethodActivity.this, "Payment", "Initializing payment. Please wait...");
                        final MainApplication application = (MainApplication)getApplication();
                        retrofit2.Call<InvoiceRep> apiCall = application.getApiService().generateInvoice(invoice);
                        ApiCallTask<InvoiceRep> invoiceTask = new ApiCallTask<>(PaymentMethodActivity.this, application, apiCall);
                        invoiceTask.setCallback(new ApiResultCallback<InvoiceRep>() {
                            @Override
                            public void onSuccess(InvoiceRep rep) {
                                dialog.setMessage("Connecting the payment portal...");
                                final MainApplication app = (MainApplication) getApplication();
                                TokenGenerateRep request = new TokenGenerateRep();
                                request.setAccessToken(app.getToken());
                                // BigDecimal.valueOf gives the double's shortest decimal form,
                                // not its exact binary value.
                                request.setAmount(BigDecimal.valueOf(rep.totalNetAmount.amount));
                                // The invoice id, reference number and net amount from the
                                // server's invoice response feed the token request.
                                request.setInvoiceId(rep.invoiceId);
                                request.setInvoiceNumber(rep.invoiceRefNumber);
                                // Merchant key, id and payment URL come from the invoice when it
                                // carries payment info. Otherwise fixed merchant strings are set,
                                // and no payment URL is set.
                                if (rep.paymentInfoRep != null) {
                                    request.setMerchantKey(rep.paymentInfoRep.merchantKey);
                                    request.setMerchantId(rep.paymentInfoRep.merchantId);
                                    request.setPaymentUrl(rep.paymentInfoRep.paymentUrl);
                                } else {
                                    request.setMerchantId("MERCHANT_ID_PLACEHOLDER");
                                    request.setMerchantKey("MERCHANT_KEY_PLACEHOLDER");
                                }
                                // The operator id and the app's access token are read from the
                                // application object.
                                request.setOperatorId(app.getOperatorId());
                                request.setPaymentType(PaymentType.CB_DD.toString());
                                request.setBookingId(bookingId);
                                request.setInvoiceType(rep.invoiceType.toString());
                                retrofit2.Call<TokenRep> apiCall = app.getPaymentService().generateToken(request);
                                // The token call goes to the separate payment service. It uses
                                // ActivityApiCallTask, whose callback also receives the response
                                // headers.
                                ActivityApiCallTask<TokenRep> apiCallTask = new ActivityApiCallTask<>(PaymentMethodActivity.this, apiCall);

                                apiCallTask.setCallback(new ApiResponseCallback<TokenRep>() {
                                    @Override
                                    public void onSuccess(TokenRep rep, Headers apiResponse) {
                                        dialog.dismiss();
                                        // The token is appended to the payment endpoint after
                                        // "reviewbooking?token=", so the endpoint value needs its
                                        // own trailing separator. The page opens in a custom tab
                                        // tinted with the app's primary color, with the page title
                                        // hidden.
                                        String uri = app.getPaymentEndpoint() + "reviewbooking?token=" + rep.getToken();
                                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(session)
                                                .setToolbarColor(ContextCompat.getColor(PaymentMethodActivity.this, R.color.app_color_primary))
                                                .setShowTitle(false)
                                                .build();
                                        customTabsIntent.launchUrl(PaymentMethodActivity.this, Uri.parse(uri));
                                    }

                                    @Override
                                    public void onError(Exception x) {
                                        dialog.dismiss();
                                        // The stack trace is printed only on this token-error
                                        // path. The user then sees the message in an alert, and
                                        // both buttons are re-enabled.
                                        x.printStackTrace();
                                        AlertDialogHelper.showAlert(PaymentMethodActivity.this, "Payment Error", x.getMessage());
                                        payLaterView.setEnabled(true);
                                        debitButton.setEnabled(true);
                                    }
                                });
                                apiCallTask.execute();

                            }

                            // If the invoice call fails, the token call is never made, and the
                            // same alert and re-enable steps apply.
                            @Override
                            public void onError(Exception x) {
                                dialog.dismiss();
                                AlertDialogHelper.showAlert(PaymentMethodActivity.this, "Payment Error", x.getMessage());
                                payLaterView.setEnabled(true);
                                debitButton.setEnabled(true);
                            }
                        });
                        invoiceTask.execute();
                    }
                });
            }

            // If the agent lookup fails, neither payment button is ever shown. The message layout
            // replaces the progress layout, and a null exception is reported with fixed text.
            @Override
            public void onError(Exception x) {
                setContentView(R.layout.activity_message);
                Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                TextView messageTextView = (TextView) findViewById(R.id.messageTextView);
                if (x != null) {
                    messageTextView.setText(x.getMessage());
                } else {
                    messageTextView.setText("Null exception");
                }

            }
        });
        apiCallTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The service is unbound only when a connection object was created. Clearing client and
        // session stops later code from reusing them.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            client = null;
            session = null;
            super.onDestroy();
        }
    }

    /**
     * The toolbar up button opens the dismiss dialog instead of navigating directly. Other items
     * fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if(item.getItemId() == android.R.id.home){
            showDismissDialog();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
