/*
 * Shows a trip summary for the reserved seats and checks that a traveller name was typed. It then
 * posts a booking with the reservation id, name, special request and device label. While the call
 * runs a progress dialog shows and the book button is disabled. On success the booking is stored
 * in MainApplication and PaymentMethodActivity opens with its id, amount and seats; on failure an
 * alert shows the error.
 */
package com.ixdadex.busapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.TravellerRep;
import com.ixdadex.busapp.tasks.ApiCallTask;
import com.ixdadex.busapp.tasks.ApiResultCallback;
import com.ixdadex.busapp.util.FontHelper;
import com.ixdadex.busapp.util.TripSummaryFormatter;
import com.ixdadex.busapp.widgets.AlertDialogHelper;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Takes the traveller's name and special request for the reserved seats, books them and moves on
 * to payment.
 */
public class TravellerInfoActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traveller_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setSubtitle(Html.fromHtml("<small>" + getString(R.string.app_name) + "</small>"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final MainApplication app = (MainApplication) getApplication();
        // Both extras are read once and captured by the click listener, and seatNumbers is handed
        // unchanged to the payment screen.
        final String reservationId = getIntent().getStringExtra("SEATS_RESERVATION_ID");
        final ArrayList<String> seatNumbers = getIntent().getStringArrayListExtra("INTENT_KEY_SEAT_NUMBERS");

        TextView tripSummaryTextView = (TextView) findViewById(R.id.tripSummaryTextView);
        tripSummaryTextView.setTypeface(FontHelper.getTypeface(this, Typeface.NORMAL));
        // The summary relies on the bookable option MainApplication holds from the search, so that
        // option must be set before this screen starts.
        tripSummaryTextView.setText(TripSummaryFormatter.formatSummary(this, app.getBookableOption(), seatNumbers));

        final EditText nameInput = (EditText) findViewById(R.id.traveller_name_edit_text);
        final EditText specialRequestInput = (EditText) findViewById(R.id.special_request_edit_text);
        final Button bookButton = (Button) findViewById(R.id.book_button);
        bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed before the check, so a name of only spaces counts as empty:
                // the field shows an error and no request is made. The trimmed name is what gets
                // sent.
                String name = nameInput.getText().toString().trim();
                if (name.isEmpty()) {
                    nameInput.setError("Please enter the traveller's name.");
                    return;
                }
                BookingInfoRep booking = new BookingInfoRep();
                booking.reservedSeatId = reservationId;
                booking.primaryTraveller = new TravellerRep();
                booking.primaryTraveller.name = name;
                // The special request is sent untrimmed and may be empty.
                booking.specialRequest = specialRequestInput.getText().toString();
                booking.deviceNumber = app.getDeviceLabel();

                // Disabling the button and showing the modal dialog keep a second tap from posting
                // another booking while this one runs.
                bookButton.setEnabled(false);
                final ProgressDialog progressDialog = ProgressDialog.show(TravellerInfoActivity.this, "Booking", "Booking the seats. Please wait...");
                Call<BookingInfoRep> call = app.getApiService().createBooking(booking);
                ApiCallTask<BookingInfoRep> task = new ApiCallTask<>(TravellerInfoActivity.this, app, call);
                task.setCallback(new ApiResultCallback<BookingInfoRep>() {
                    @Override
                    public void onSuccess(BookingInfoRep result) {
                        progressDialog.dismiss();
                        // The button is turned back on after success because this screen stays on
                        // the back stack beneath the payment screen.
                        bookButton.setEnabled(true);
                        // Later screens read the created booking from MainApplication; only the
                        // id, total amount and seat list travel as extras.
                        app.setBookingInfo(result);
                        Intent intent = new Intent(TravellerInfoActivity.this, PaymentMethodActivity.class);
                        intent.putExtra("BOOKING_ID", result.id);
                        intent.putExtra("BOOKING_AMOUNT", result.totalAmount.amount);
                        intent.putStringArrayListExtra("INTENT_KEY_SEAT_NUMBERS", seatNumbers);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Exception error) {
                        progressDialog.dismiss();
                        bookButton.setEnabled(true);
                        AlertDialogHelper.showAlert(TravellerInfoActivity.this, "Booking Error", error.getMessage());
                    }
                });
                task.execute();
            }
        });
    }
}
