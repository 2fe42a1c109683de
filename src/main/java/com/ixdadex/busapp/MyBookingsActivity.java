/*
 * Lists confirmed bookings ten per request, ordered by sortField. loadBookings fetches the first
 * page behind a progress overlay and replaces the adapter's items. A trailing LoadMoreMarker is
 * added whenever the server reports more rows than are held, and tapping it calls
 * loadBookingsPage, which merges the next results in. Tapping a booking stores it in
 * MainApplication and opens its details. The sort menu reloads from the start with a new field,
 * and export writes the loaded bookings to a spreadsheet and offers it through a send intent.
 */
package com.ixdadex.busapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ixdadex.busapp.export.ExcelExporter;
import com.ixdadex.busapp.tasks.ApiCallTask;
import com.ixdadex.busapp.tasks.ApiCallback;
import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.models.BookingInfoListRep;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.widgets.BookingAdapter;
import com.ixdadex.busapp.widgets.ChoiceCallback;
import com.ixdadex.busapp.widgets.ChoiceDialog;
import com.ixdadex.busapp.widgets.ItemClickListener;
import com.ixdadex.busapp.widgets.LoadMoreMarker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

public class MyBookingsActivity extends ActionBarActivity {
    /**
     * Holds BookingInfoRep rows and, at the end, an optional LoadMoreMarker, so code reading
     * getItems checks each element's type.
     */
    BookingAdapter bookingAdapter;

    /**
     * Sent to getBookings as the sort parameter. It is one of the keys the sort dialog offers,
     * "bookingdate" or "departuredate".
     */
    String sortField = "bookingdate";

    private void exportBookings() {


        // Only BookingInfoRep items are exported. The load-more marker and any other adapter
        // entries are dropped, so the file holds only the bookings loaded so far, not every row on
        // the server.
        List currentBookingItems = bookingAdapter.getItems();

        List<BookingInfoRep> bookingInfoReps = new ArrayList<BookingInfoRep>();
        for(Object object: currentBookingItems){
            if(object instanceof BookingInfoRep){
                bookingInfoReps.add((BookingInfoRep)object);
            }
        }

        String appName = getResources().getString(R.string.app_name);

        Date currentLocalTime = Calendar.getInstance().getTime();
        // Locale.ENGLISH keeps the yyyy-MM-dd date in the subject independent of the default
        // locale, which MainApplication changes.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        String formattedDate =  df.format(currentLocalTime);

        String subject = appName + " - Bookings Exported on " + formattedDate;

        try {
            // If writing the file throws IOException, no intent is started and only a toast is
            // shown.
            File attachment = ExcelExporter.export(bookingInfoReps, "data-export.xls");
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));

            startActivity(emailIntent);

        } catch (IOException e) {
            Toast.makeText(this, "Error Occurred", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    /**
     * Requests one more page of up to 10 confirmed bookings and merges it into the adapter,
     * without the progress overlay. The load-more marker is added again only while totalRowCount
     * still exceeds the number of items held.
     */
    final  void loadBookingsPage(int page, String sortField){

        MainApplication application = (MainApplication)getApplication();

        Call<BookingInfoListRep> call = application.getApiService().getBookings("CONFIRMED", null, page, 10, sortField);
        ApiCallTask<BookingInfoListRep> task = new ApiCallTask<BookingInfoListRep>(this, application, call);

        task.setCallback(new ApiCallback<BookingInfoListRep>(MyBookingsActivity.this){

            @Override
            public void onSuccess(BookingInfoListRep bookingInfoListRep) {

                bookingAdapter.mergeBookings(bookingInfoListRep.bookingInfoRepList);

                if(bookingInfoListRep.totalRowCount > bookingAdapter.getItems().size()){
                    bookingAdapter.addLoadMore();
                }
            }
        });

        task.execute();
    }

    /**
     * Starts over from page 0 and replaces the adapter contents, so it serves both the first load
     * and every sort change. For example, with totalRowCount 25 and 10 rows returned, 25 > 10, so
     * a load-more marker is added.
     */
    final  void loadBookings(String sortField){

        final View progressView = findViewById(R.id.progressBarWrapper);
        progressView.setVisibility(View.VISIBLE);

        MainApplication application = (MainApplication)getApplication();

        Call<BookingInfoListRep> call = application.getApiService().getBookings("CONFIRMED", null, 0, 10, sortField);
        ApiCallTask<BookingInfoListRep> task = new ApiCallTask<BookingInfoListRep>(this, application, call);

        task.setCallback(new ApiCallback<BookingInfoListRep>(MyBookingsActivity.this){

            @Override
            public void onError(Exception error) {
                super.onError(error);
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(BookingInfoListRep bookingInfoListRep) {
                progressView.setVisibility(View.GONE);
                bookingAdapter.setBookings(bookingInfoListRep.bookingInfoRepList);

                if(bookingInfoListRep.totalRowCount > bookingAdapter.getItems().size()){
                    bookingAdapter.addLoadMore();
                }
            }
        });

        task.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bookings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);

        // Html.fromHtml renders the small tag, so the app name appears as a smaller subtitle.
        toolbar.setSubtitle(Html.fromHtml("<small>" + this.getString(R.string.app_name) + "</small>"));


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final MainApplication application = (MainApplication)getApplication();

        // The adapter starts empty. loadBookings at the end of onCreate fills it.
        bookingAdapter = new BookingAdapter(application, MyBookingsActivity.this, new ArrayList<>());
        RecyclerView bookingListView = (RecyclerView)findViewById(R.id.myBookingListView);
        bookingListView.setAdapter(bookingAdapter);
        bookingListView.setLayoutManager(new LinearLayoutManager(this));

        bookingAdapter.setClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                Object object = bookingAdapter.getItems().get(position);
                if(object instanceof LoadMoreMarker){

                    bookingAdapter.showProgress();

                    // The load-more marker is the last item, so it is not counted
                    int nextPage = bookingAdapter.getItems().size() - 1;
                    loadBookingsPage(nextPage, sortField);

                }else if(object instanceof BookingInfoRep){

                    BookingInfoRep bookingInfoRep = (BookingInfoRep)object;

                    // The full booking is stored in the application for the details screen, and
                    // its id also travels as the BOOKING_ID extra.
                    application.setBookingInfo(bookingInfoRep);

                    Intent intent = new Intent(MyBookingsActivity.this, BookingDetailsActivity.class);

                    intent.putExtra("BOOKING_ID", bookingInfoRep.id);
                    startActivity(intent);
                }
            }
        });

        loadBookings(sortField);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_bookings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        int id = item.getItemId();

        if (id == R.id.action_sort) {

            ChoiceDialog dialog = new ChoiceDialog(this, "Order the list");
            String[] values = new String[]{"By Departure Date", "By Booking Date"};
            String[] keys = new String[]{"departuredate", "bookingdate"};

            dialog.show(values, keys, new ChoiceCallback() {
                @Override
                public void onItemSelected(String key, String name) {

                    // Storing the chosen key means the reload that follows and any later load-more
                    // requests all use the same order.
                    sortField = key;

                    loadBookings(sortField);
                }

                // Cancelling leaves the sort field and the list as they were.
                @Override
                public void onCancel() {

                }

            });

        } else if (id == R.id.action_export) {

            exportBookings();

        }else{
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
