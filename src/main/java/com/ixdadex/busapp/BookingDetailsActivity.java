/*
 * Starts on a progress layout and fetches one booking by the id in the BOOKING_ID extra. On
 * success it swaps in the details layout and fills it from the answer. Two boolean extras, both
 * off by default, reveal the confirmation line and a button that returns to MainActivity. The
 * toolbar is set up twice because each setContentView replaces the view tree that holds it.
 */
package com.ixdadex.busapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.TicketRep;
import com.ixdadex.busapp.tasks.ApiCallTask;
import com.ixdadex.busapp.tasks.ApiCallback;
import com.ixdadex.busapp.util.FontHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import retrofit2.Call;

/**
 * Loads one booking and shows it. After a payment it also shows the confirmation line and a button
 * back to the main screen.
 */
public class BookingDetailsActivity extends ActionBarActivity {

    /**
     * Runs from the API callback once the booking arrives. None of subRouteRep, tripRep with its
     * schedule, ticketRepList, primaryTraveller or totalAmount is null-checked, so each must be
     * present.
     */
    final void showBooking(BookingInfoRep booking) {
        setContentView(R.layout.activity_booking_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setSubtitle(Html.fromHtml("<small>" + getString(R.string.app_name) + "</small>"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MainApplication app = (MainApplication) getApplication();
        boolean isMyanmar = app.isMyanmarLocale();
        // In the Myanmar locale the Myanmar names pass through app.convertText before display;
        // otherwise the English names show as they are.
        String source = isMyanmar ? app.convertText(booking.subRouteRep.source.nameMM) : booking.subRouteRep.source.nameEN;
        String destination = isMyanmar ? app.convertText(booking.subRouteRep.destination.nameMM) : booking.subRouteRep.destination.nameEN;
        StringBuilder seats = new StringBuilder();
        for (TicketRep ticket : booking.ticketRepList) {
            // Puts a comma only between entries: seats A1 and A2 give "A1, A2", and a single seat
            // gives just "A1".
            seats.append(seats.length() > 0 ? ", " : "").append(ticket.seatTemplate.seatNo);
        }
        // Locale.ENGLISH keeps month abbreviations and AM/PM in English whatever the device
        // language, and the hour is on a 12-hour clock.
        SimpleDateFormat departureFormat = new SimpleDateFormat("MMM dd, h:mm a", Locale.ENGLISH);
        // The pattern has no fraction digits and groups by three, so 1234567.0 prints as
        // "1,234,567" and any fraction is rounded away.
        DecimalFormat amountFormat = new DecimalFormat("###,###");

        TextView detailsTextView = (TextView) findViewById(R.id.bookingDetailsTextView);
        detailsTextView.setTypeface(FontHelper.getTypeface(this, Typeface.NORMAL));
        detailsTextView.setText("Ref# " + booking.bookingReferenceNumber
                + "\n" + source + "-" + destination
                + "\nDeparture: " + departureFormat.format(booking.tripRep.scheduleRep.subRouteDepartureDateTime)
                + "\nSeat Numbers: " + seats
                + "\nTraveller: " + booking.primaryTraveller.name
                + "\nTotal: " + amountFormat.format(booking.totalAmount.amount) + " MMK"
                + "\n" + (booking.paid ? "Paid" : "Not paid"));

        if (getIntent().getBooleanExtra("INTENT_KEY_SHOW_CONFIRMATION", false)) {
            findViewById(R.id.confirmationTextView).setVisibility(View.VISIBLE);
        }
        if (getIntent().getBooleanExtra("INTENT_KEY_SHOW_GO_MAIN_PAGE_BTN", false)) {
            Button mainPageButton = (Button) findViewById(R.id.go_main_page_button);
            mainPageButton.setVisibility(View.VISIBLE);
            mainPageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With FLAG_ACTIVITY_CLEAR_TOP, the screens above an existing MainActivity in
                    // the task are closed, and finish() also removes this one.
                    Intent intent = new Intent(BookingDetailsActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        MainApplication app = (MainApplication) getApplication();
        // The request needs the BOOKING_ID extra. The progress layout stays until the success
        // callback replaces it.
        Call<BookingInfoRep> call = app.getApiService().getBooking(getIntent().getStringExtra("BOOKING_ID"));
        ApiCallTask<BookingInfoRep> task = new ApiCallTask<>(this, app, call);
        task.setCallback(new ApiCallback<BookingInfoRep>(this) {
            @Override
            public void onSuccess(BookingInfoRep booking) {
                showBooking(booking);
            }
        });
        task.execute();
    }
}
