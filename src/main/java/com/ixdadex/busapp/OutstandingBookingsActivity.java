/*
 * Shows a paged list of outstanding bookings for the last logged-in user, filtered by booking date
 * or departure date on one chosen day, along with the amount due and the credit still available.
 * onCreate builds the adapter and loads today's bookings by booking date through reloadBookings.
 * reloadBookings stores the filter in selection and fetches the first page. loadBookings reuses
 * that selection to fetch later pages when the load-more row is tapped. Tapping the info text
 * opens a dialog that picks a date type and a day and then reloads. The export menu item writes
 * the loaded bookings to a spreadsheet file and hands it to a share intent.
 */
package com.ixdadex.busapp;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdadex.busapp.export.ExcelExporter;
import com.ixdadex.busapp.tasks.ApiCallTask;
import com.ixdadex.busapp.tasks.ApiResultCallback;
import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.models.BookingInfoListRep;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.CreditSummaryRep;
import com.ixdadex.busapp.widgets.AlertDialogHelper;
import com.ixdadex.busapp.widgets.BookingAdapter;
import com.ixdadex.busapp.widgets.ChoiceCallback;
import com.ixdadex.busapp.widgets.ChoiceDialog;
import com.ixdadex.busapp.widgets.ItemClickListener;
import com.ixdadex.busapp.widgets.LoadMoreMarker;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

public class OutstandingBookingsActivity extends ActionBarActivity {
    /**
     * Holds booking rows plus progress and load-more marker rows; both loaders read its booking
     * count to work out the next offset and whether more remain.
     */
    BookingAdapter adapter;

    /**
     * Set by the settlement dialog to the date type chosen there.
     */
    DateType dateMode = DateType.BOOKING_DATE;
    private String defaultDateKey = "bookingdate";

    CustomTabsClient client;

    private CustomTabsServiceConnection connection;

    CustomTabsSession session;

    /**
     * The day last picked in the date dialog; it is null until the first pick, so the picker first
     * opens on today.
     */
    Date selectedDate = null;

    /**
     * Number of bookings requested per page, both for the first page and for each load-more.
     */
    private int pageSize = 10;

    /**
     * Produces the yyyy-MM-dd strings sent to the API; the English locale keeps the digits fixed
     * whatever the device locale is.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * The filter of the last reload; it is null until reloadBookings runs, and loadBookings
     * dereferences it, so loadBookings must only run after a reload.
     */
    private DateSelection selection = null;

    /**
     * Replaces the whole content view, then looks up the toolbar in the new layout and installs it
     * as the action bar. The error handlers call this with the message layout, which removes the
     * list from the screen.
     */
    private void showLayout(int layout) {
        setContentView(layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setSubtitle(Html.fromHtml("<small>" + getString(R.string.app_name) + "</small>"));
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Fetches the next page for the current selection and appends it to the list. With 10 bookings
     * shown and pageSize 10, it asks for offset 10 and count 10.
     */
    final void loadBookings() {
        MainApplication context = (MainApplication) getApplication();

        String userId = context.getLastLoggedInUser().getUserId();

        // The next page starts after the bookings already shown
        int bookingCount = adapter.getBookingCount();

        Call<BookingInfoListRep> call;
        if (selection.dateType == DateType.BOOKING_DATE) {
            call = context.getApiService().getBookingsByBookingDate(userId, dateFormat.format(selection.date), bookingCount, pageSize, null);
        } else {
            call = context.getApiService().getBookingsByDepartureDate(userId, dateFormat.format(selection.date), bookingCount, pageSize, null);
        }

        ApiCallTask<BookingInfoListRep> apiCallTask = new ApiCallTask<>(OutstandingBookingsActivity.this, context, call);
        apiCallTask.setCallback(new ApiResultCallback<BookingInfoListRep>() {
            @Override
            public void onSuccess(BookingInfoListRep result) {
                // Progress and load-more rows are cleared before merging, so the count check below
                // sees only real bookings.
                adapter.removeMarkers();
                adapter.mergeBookings(result.bookingInfoRepList);
                // A load-more row is added only while the server reports more rows than are held.
                // A total of 25 with 20 held adds one; 25 of 25 adds none.
                if (result.totalRowCount > adapter.getBookingCount()) {
                    adapter.addLoadMore();
                }
            }

            @Override
            public void onError(Exception e) {
                // Any failure swaps the whole screen for the message layout, so the list cannot be
                // reached again on this screen.
                showLayout(R.layout.activity_message);
                TextView textView = (TextView) findViewById(R.id.messageTextView);
                if (e != null) {
                    textView.setText(e.getMessage());
                    AlertDialogHelper.showAlert(OutstandingBookingsActivity.this, "Outstanding Booking Error", e.getMessage());
                } else {
                    textView.setText("Null exception");
                }
            }
        });
        apiCallTask.execute();
    }

    /**
     * Starts a fresh query. It shows a label such as "Loading... | Booking Date By Mar 05", hides
     * the balance panel, resets the list to a progress row and requests offset 0.
     */
    final void reloadBookings(final DateType dateType, final Date date) {


        final String dateLabel;
        if (dateType == DateType.BOOKING_DATE) {
            dateLabel = "Booking Date By";
        } else {
            dateLabel = "Departure Date By";
        }

        SimpleDateFormat dayFormat = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
        final String dayLabel = dayFormat.format(date);


        final TextView infoView = (TextView) findViewById(R.id.infoMessageTextView);
        infoView.setText("Loading... | " + dateLabel + " " + dayLabel);

        final View balanceWrapper = findViewById(R.id.balanceInfoWrapper);
        balanceWrapper.setVisibility(View.GONE);

        // The list is emptied so that rows from a previous filter never mix with the new one.
        adapter.setBookings(new ArrayList<>());
        adapter.showProgress();

        final MainApplication context = (MainApplication) getApplication();
        String userId = context.getLastLoggedInUser().getUserId();
        Call<BookingInfoListRep> call;
        if (dateType == DateType.BOOKING_DATE) {
            call = context.getApiService().getBookingsByBookingDate(userId, dateFormat.format(date), 0, pageSize, null);
        } else {
            call = context.getApiService().getBookingsByDepartureDate(userId, dateFormat.format(date), 0, pageSize, null);
        }

        // Stored here so that loadBookings pages through the same date type and day.
        selection = new DateSelection();
        selection.dateType = dateType;
        selection.date = date;

        ApiCallTask<BookingInfoListRep> apiCallTask = new ApiCallTask<>(OutstandingBookingsActivity.this, context, call);
        apiCallTask.setCallback(new ApiResultCallback<BookingInfoListRep>() {
            @Override
            public void onSuccess(BookingInfoListRep result) {
                adapter.removeMarkers();

                int totalRowCount = result.totalRowCount;
                getApplicationContext().getResources().getDrawable(R.drawable.icon_list);
                // The label uses the server total rather than the page size, e.g. "25 Outstanding
                // | Departure Date By Mar 05" while only 10 rows are loaded.
                infoView.setText(totalRowCount + " Outstanding | " + dateLabel + " " + dayLabel);
                balanceWrapper.setVisibility(View.VISIBLE);
                // showBookings replaces the adapter contents with this page, so the load-more
                // check below compares against the freshly set rows.
                showBookings(result);

                if (result.totalRowCount > adapter.getBookingCount()) {
                    adapter.addLoadMore();
                }
            }

            @Override
            public void onError(Exception e) {
                showLayout(R.layout.activity_message);
                TextView textView = (TextView) findViewById(R.id.messageTextView);
                if (e != null) {
                    textView.setText(e.getMessage());
                    AlertDialogHelper.showAlert(OutstandingBookingsActivity.this, "Outstanding Booking Error", e.getMessage());
                } else {
                    textView.setText("Null exception");
                }
            }
        });
        apiCallTask.execute();
    }

    /**
     * Fills the list and the balance panel from a first page. When the page is empty, it instead
     * writes the available amount into the info text and hides the panel.
     */
    private void showBookings(final BookingInfoListRep bookings) {
        final MainApplication context = (MainApplication) getApplication();
        // Groups thousands and drops the decimals, e.g. 1234567.8 becomes "1,234,568".
        DecimalFormat decimalFormat = new DecimalFormat("###,###");

        if (bookings.bookingInfoRepList.size() > 0) {
            adapter.setBookings(bookings.bookingInfoRepList);

            TextView outstandingAmountText = (TextView) findViewById(R.id.outstanding_amount_text);
            TextView availableAmountText = (TextView) findViewById(R.id.available_amount_text);

            CreditSummaryRep creditSummaryRep = bookings.depositAccountRep;
            // Available credit is deposit plus credit limit minus used: 50,000 + 100,000 - 120,000
            // gives 30,000.
            double availableAmount = creditSummaryRep.depositAmount.amount + creditSummaryRep.creditLimit.amount - creditSummaryRep.usedAmount.amount;

            outstandingAmountText.setText("Due: " + decimalFormat.format(bookings.totalAmount));

            availableAmountText.setText("You have " + decimalFormat.format(availableAmount) + " available.");

            // Copied into a final local so the click listener carries the total from this
            // response.
            final double totalAmount = bookings.totalAmount;
            Button paynowButton = (Button) findViewById(R.id.pay_now_button);

            // Pay now passes the total due in the intent and hands the whole response to the
            // application object for the settlement screen.
            paynowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OutstandingBookingsActivity.this, PaymentMethodSettlementActivity.class);
                    intent.putExtra("BOOKING_AMOUNT", totalAmount);
                    context.setBookingInfoList(bookings);
                    startActivity(intent);
                }
            });
        } else {


            CreditSummaryRep creditSummaryRep = bookings.depositAccountRep;
            double availableAmount = 0;
            // In the empty case the account summary may be absent, and the available amount then
            // stays 0.
            if (creditSummaryRep != null) {
                availableAmount = creditSummaryRep.depositAmount.amount + creditSummaryRep.creditLimit.amount - creditSummaryRep.usedAmount.amount;
            }

            TextView infoView = (TextView) findViewById(R.id.infoMessageTextView);
            infoView.setText("No outstanding bookings. \nAvail(MMK): " + decimalFormat.format(availableAmount));

            // The caller's success handler made the panel visible just before this call, so an
            // empty result ends with the panel hidden.
            findViewById(R.id.balanceInfoWrapper).setVisibility(View.GONE);
        }
    }

    /**
     * Asks for a date type, then opens a date picker set to the last picked day or to today.
     * Pressing Select stores the day and type and reloads.
     */
    final void showSettlementDialog() {

       HashMap<DateType,String> dateOptions = new HashMap<>();
       dateOptions.put(DateType.BOOKING_DATE, "Booking Date" );
       dateOptions.put(DateType.DEPARTURE_DATE, "Departure Date" );

        ChoiceDialog choiceDialog = new ChoiceDialog(this,"Settle Outstanding Bookings By");
        choiceDialog.showMap(dateOptions, new ChoiceCallback() {
            @Override
            public void onItemSelected(String value, String label) {
                // The chosen value is parsed with valueOf, so it must be the exact name of a
                // DateType constant.
                final DateType dateType = DateType.valueOf(value);
                final Calendar calendar = Calendar.getInstance();
                if (selectedDate != null) {
                    calendar.setTime(selectedDate);
                }
                final DatePickerDialog dialog = new DatePickerDialog(OutstandingBookingsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The date is read when "Select" is pressed
                    }

                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // For booking dates the picker is capped at the current time; departure dates have
                // no cap.
                if (dateType == DateType.BOOKING_DATE) {
                    dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTime().getTime());
                }
                // The positive button is replaced so that the day is read straight from the picker
                // when Select is pressed.
                dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "Select", new DialogInterface.OnClickListener() {

                    @Override

                    public void onClick(DialogInterface dialogInterface, int which) {

                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            int year = dialog.getDatePicker().getYear();
                            int month = dialog.getDatePicker().getMonth();
                            int day = dialog.getDatePicker().getDayOfMonth();
                            // Calendar.set changes only the year, month and day, so the time of
                            // day already in the calendar is kept.
                            calendar.set(year, month, day);
                            selectedDate = calendar.getTime();
                            dateMode = dateType;
                            reloadBookings(dateMode, selectedDate);
                        }
                    }

                });
                dialog.show();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Collects only booking rows and skips marker rows, so pages that have not been loaded are
     * left out of the file.
     */
    private void exportBookings() {
        List<?> allItems = adapter.getItems();
        List<BookingInfoRep> bookings = new ArrayList<>();

        for (Object object: allItems) {
            if (object instanceof BookingInfoRep) {
                bookings.add((BookingInfoRep)object);
            }
        }

        TextView textView = (TextView) findViewById(R.id.infoMessageTextView);

        // The subject reuses the info label text, so it carries the count and filter currently
        // shown.
        String exportTitle = getResources().getString(R.string.app_name) + " - " + textView.getText().toString();

        try {
            File file = ExcelExporter.export(bookings, "data-export.xls");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, exportTitle);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(shareIntent);
        } catch (IOException e) {
            // If writing the file fails, only a toast is shown and nothing is shared.
            Toast.makeText(this,"Error Occurred", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLayout(R.layout.activity_outstanding_bookings);

        final MainApplication context = (MainApplication) getApplication();

        // When the custom tabs service connects, the activity warms it up, keeps the client and
        // opens a new session; the client is cleared on disconnect.
        connection = new CustomTabsServiceConnection() {

            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                OutstandingBookingsActivity.this.client = client;
                OutstandingBookingsActivity.this.client.warmup(0L);
                OutstandingBookingsActivity.this.session = OutstandingBookingsActivity.this.client.newSession(null);
            }

            @Override

            public void onServiceDisconnected(ComponentName name) {
                OutstandingBookingsActivity.this.client = null;
            }

        };

        // The connection field must be assigned before this call, because onDestroy unbinds the
        // same object.
        CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", connection);

        List<BookingInfoRep> bookings = new ArrayList<>();

        adapter = new BookingAdapter(context, this, bookings);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.myBookingListView);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Tapping a booking stores it on the application object and opens its details by id.
        // Tapping the load-more row shows progress and fetches the next page.
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Object object = adapter.getItems().get(position);

                if (object instanceof BookingInfoRep) {
                    BookingInfoRep bookingInfoRep = (BookingInfoRep) object;
                    context.setBookingInfo(bookingInfoRep);

                    Intent intent = new Intent(OutstandingBookingsActivity.this, BookingDetailsActivity.class);
                    intent.putExtra("BOOKING_ID", bookingInfoRep.id);
                    startActivity(intent);
                } else if (object instanceof LoadMoreMarker) {
                    adapter.showProgress();
                    loadBookings();
                }
            }
        });

        TextView textView = (TextView)findViewById(R.id.infoMessageTextView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettlementDialog();
            }
        });

        // The first load shows bookings by booking date for the current day.
        reloadBookings(DateType.BOOKING_DATE, Calendar.getInstance().getTime());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_common_export, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the service binding made in onCreate.
        unbindService(connection);

    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_export) {
            exportBookings();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
