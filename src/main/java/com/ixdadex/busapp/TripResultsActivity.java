/*
 * Shows the bus options for the search request held on the application object, and lets the user
 * change the date or pick an option. onCreate sets up the toolbar, title and date picker, then
 * calls loadTripResults, which sends the search through an ApiCallTask. The task's
 * TripResultsCallback either shows an error or passes the list to showTripResults. That method
 * sorts the list in place, turns each option into a map of display strings for a SimpleAdapter,
 * and gives the same list to TripOptionClickListener, which stores the chosen option and opens
 * seat assignment. Picking a new date replaces the session's SearchRequest and reloads.
 */
package com.ixdadex.busapp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixdadex.busapp.tasks.ApiCallTask;
import com.ixdadex.busapp.tasks.ApiResultCallback;
import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.model.SearchRequest;
import com.ixdadex.busapp.rest.models.BookableOptionRep;
import com.ixdadex.busapp.util.DateUtils;
import com.ixdadex.busapp.util.FontHelper;
import com.ixdadex.busapp.widgets.DatePickerHelper;
import com.ixdadex.busapp.widgets.DateSetCallback;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;

public class TripResultsActivity extends ActionBarActivity  {

    /**
     * Runs the search for the session's current request. The progress overlay stays visible until
     * TripResultsCallback hides it on success or on error.
     */
    final void loadTripResults() {
        // The overlay is looked up on every call, and this same View is handed to the callback so
        // that it is the one hidden later.
        final View progressView = this.findViewById(R.id.progressBarWrapper);
        progressView.setVisibility(View.VISIBLE);
        final MainApplication app = (MainApplication) this.getApplication();
        final SearchRequest searchReq = app.getSearchRequest();
        // Locale.ENGLISH keeps digits and separators ASCII, so the server gets a four-digit year,
        // month and day joined by hyphens whatever the device locale.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Every search parameter comes from the session's SearchRequest; the call is only built
        // here and runs when the task executes.
        Call<List<BookableOptionRep>> callSearchBookable = app.getApiService().searchBookableOptions(searchReq.getSource(),searchReq.getDestination(),dateFormat.format(searchReq.getDate()),searchReq.isForeign(),searchReq.getTicketCount());
        final ApiCallTask<List<BookableOptionRep>> task = new ApiCallTask<>(this, app, callSearchBookable);
        task.setCallback(new TripResultsCallback(this, progressView));
        task.execute();
    }

    /**
     * Sorts busOptions in place and then builds rows from it. Row position therefore equals the
     * list index that TripOptionClickListener reads from the same list.
     */
    final void showTripResults(final List<BookableOptionRep> busOptions) {
        final MainApplication app = (MainApplication) this.getApplication();
        // Read once, so every row built in this pass uses the same language choice.
        final boolean isMyanmar = app.isMyanmarLocale();
        // Sorting uses the schedule's departureDateTime, while the labels below show
        // subRouteDepartureDateTime, so rows follow the schedule start even where the two times
        // differ.
        Collections.sort(busOptions, new DepartureTimeComparator(this));
        // Both formats use Locale.ENGLISH, so AM/PM markers and month names stay in English.
        final SimpleDateFormat datetimeFormat = new SimpleDateFormat("h:mm a, MMM d", Locale.ENGLISH);
        final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        // Groups thousands with commas and shows no decimals, e.g. 15000 becomes "15,000" and
        // 1234.6 rounds to "1,235".
        DecimalFormat amountFormat = new DecimalFormat("###,###");
        List<Map<String, String>> data = new ArrayList<>();
        for (BookableOptionRep busOption : busOptions) {
            // The keys put into each map must match the key array given to the SimpleAdapter
            // below.
            Map<String, String> datum = new HashMap<>();
            String busTypeName = busOption.busType;
            // The Myanmar bus type is used only when it is present and non-empty; otherwise the
            // default busType stays in the label.
            if (isMyanmar && busOption.busTypeMM != null && !busOption.busTypeMM.isEmpty()) {
                busTypeName = app.convertText(busOption.busTypeMM);
            }
            Date departureDate = busOption.scheduleRep.subRouteDepartureDateTime;
            // Gives a line such as "7:30 PM (day) - type", where the day part comes from
            // DateUtils.formatDayName and the time is the sub-route departure.
            String label = timeFormat.format(departureDate) + " (" + DateUtils.formatDayName(this, departureDate) + ") - " + busTypeName;
            datum.put("name", label);

            // Starts with a date label for the departure and ends with the arrival time and short
            // date.
            String arrivalTimeText = DateUtils.formatDateLabel(this, departureDate) + " | Arrives " + datetimeFormat.format(busOption.scheduleRep.arrivalDateTime);

            String description = busOption.routeNameEN;
            // In the Myanmar locale the route name always comes from routeNameMM, run through
            // app.convertText.
            if (isMyanmar){
                description = app.convertText(busOption.routeNameMM);
            }
            // The bus number goes on a second line only when it is present and non-empty.
            if (busOption.busNo != null && !busOption.busNo.isEmpty()) {
                description += "\nBus No# " + busOption.busNo;
            }
            datum.put("departure_descr", description);

            // Takes the text before the first hyphen as the start location, e.g. route "A-B" gives
            // "A"; with no hyphen the whole description is used, including any bus number line.
            String sourceLocationName = description.split("-")[0];
            String sourceText = sourceLocationName + "-" + timeFormat.format(busOption.scheduleRep.departureDateTime);
            // When boarding is at a different time from the schedule start, the boarding location
            // and its time are added, e.g. "A-6:00 PM, C-8:00 PM".
            if (!busOption.scheduleRep.departureDateTime.equals(departureDate)) {
                sourceText += ", " + (isMyanmar ? app.convertText(busOption.source.nameMM) : busOption.source.nameEN) + "-" + timeFormat.format(departureDate);
            }
            datum.put("source_descr", sourceText);

            // The icon resource id is stored as a string; SimpleAdapter parses it back to an int
            // and sets it as the ImageView's image resource.
            datum.put("departure_image", String.valueOf(DateUtils.getDepartureIconRes(this, departureDate)));
            datum.put("arrival_descr", arrivalTimeText);

            String unitPrice = amountFormat.format(busOption.unitprice.amount);
            String totalPrice = amountFormat.format(busOption.totalprice.amount);
            datum.put("price_amount", totalPrice);
            // Shows the per-ticket breakdown, e.g. "5,000 per ticket x 3" next to a total of
            // "15,000".
            datum.put("per_ticket", unitPrice + " per ticket x " + busOption.numberOfTicket);
            datum.put("price_currency", busOption.totalprice.currency.toUpperCase());

            data.add(datum);
        }

        ListView busListView = (ListView) this.findViewById(R.id.tripResultsListView);

        // The key array and the view-id array are matched by position, so both must be reordered
        // together.
        SimpleAdapter adapter = new SimpleAdapter(this,
                data,
                R.layout.item_bookable_option,
                new String[] {"name","source_descr","departure_descr","departure_image", "arrival_descr", "price_amount", "per_ticket", "price_currency"},
                new int[] {R.id.listview_item_event_name,R.id.listview_item_event_source_description,R.id.listview_item_event_departure_description,R.id.listview_item_event_departure_image,R.id.listview_item_event_arrival_description,R.id.price_amount,R.id.per_ticket,R.id.price_currency});
        busListView.setAdapter(adapter);
        // Replaces any listener from an earlier load, so clicks always read the list from the
        // latest search.
        busListView.setOnItemClickListener(new TripOptionClickListener(this, busOptions, app));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_results);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        // Wrapping the app name in <small> and passing it through Html.fromHtml makes the subtitle
        // render smaller.
        String subtitle = "<small>" + getString(R.string.app_name) + "</small>";
        toolbar.setSubtitle(Html.fromHtml(subtitle));
        setSupportActionBar(toolbar);

        // Valid only because setSupportActionBar was called just before it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title is built from the two names passed in the Intent; if an extra is absent,
        // string concatenation writes "null" in its place.
        this.setTitle(getIntent().getStringExtra("INTENT_KEY_SOURCE_NAME") + " - " + getIntent().getStringExtra("INTENT_KEY_DESTINATION_NAME"));

        TextView dateMonthDayTextView = (TextView) findViewById(R.id.dateMonthDay);
        TextView dateDayNameTextView = (TextView) findViewById(R.id.dateDayName);
        TextView statusMessageTextView = (TextView) findViewById(R.id.statusMessage);

        final MainApplication app = (MainApplication) this.getApplication();
        // The picker's starting date comes from the session request, not from the Intent.
        Date date = app.getSearchRequest().getDate();
        final Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);
        // The picker starts at the session's search date. Picking a new date stores it and re-runs
        // the search through SearchDateSetCallback.
        DatePickerHelper.setupDatePicker(this, calDate, dateMonthDayTextView, dateDayNameTextView, statusMessageTextView, new SearchDateSetCallback(this, app, calDate));
        loadTripResults();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection is passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the same Calendar that was given to the date picker, so onDateChanged reads whatever
     * date that Calendar holds when the change is reported.
     */
    static class SearchDateSetCallback implements DateSetCallback {

        final TripResultsActivity activity;
        final MainApplication app;
        final Calendar calDate;

        SearchDateSetCallback(TripResultsActivity activity, MainApplication app, Calendar calDate) {
            this.activity = activity;
            this.app = app;
            this.calDate = calDate;
        }

        @Override
        public void onDateChanged() {
            SearchRequest searchRequest = this.app.getSearchRequest();
            // The request is replaced, not edited: source, destination, ticket count and foreign
            // flag are copied over, and only the date is taken from calDate.
            this.app.setSearchRequest(new SearchRequest(searchRequest.getSource(), searchRequest.getDestination(), calDate.getTime(), searchRequest.getTicketCount(), searchRequest.isForeign()));
            // The reload reads the request just stored, so the new date is sent to the server.
            this.activity.loadTripResults();
        }
    }

    /**
     * Updates the screen when the search finishes; both paths hide the progress overlay first.
     */
    static class TripResultsCallback implements ApiResultCallback<List<BookableOptionRep>> {

        final TripResultsActivity activity;
        final View progressView;

        TripResultsCallback(TripResultsActivity activity, View progressView) {
            this.activity = activity;
            this.progressView = progressView;
        }

        @Override
        public void onError(Exception e) {
            this.progressView.setVisibility(View.GONE);
            ListView listView = (ListView)this.activity.findViewById(R.id.tripResultsListView);
            // Removes the rows of any earlier successful search, so the error does not appear
            // beside old results.
            listView.setAdapter(null);
            View layout = this.activity.findViewById(R.id.statusMessageLayout);
            layout.setVisibility(View.VISIBLE);
            TextView statusMsg = (TextView)this.activity.findViewById(R.id.statusMessage);
            String errorMessage = e.getMessage();
            // Network failures reported as IOException get a fixed message; any other exception
            // shows its own message text.
            if(e instanceof IOException) {
                errorMessage = "Internet Connection Error";
            }

            statusMsg.setText(errorMessage);
            statusMsg.setTypeface(FontHelper.getTypeface(this.activity, Typeface.NORMAL));
        }

        @Override
        public void onSuccess(List<BookableOptionRep> entities) {
            this.progressView.setVisibility(View.GONE);
            // Rows are built even for an empty list, which clears earlier results before the
            // no-trip message appears.
            this.activity.showTripResults(entities);
            View layout = this.activity.findViewById(R.id.statusMessageLayout);
            if(entities.size() > 0) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
                TextView statusMsg = (TextView)this.activity.findViewById(R.id.statusMessage);
                statusMsg.setText(this.activity.getResources().getString(R.string.label_no_trip_found));
                statusMsg.setTypeface(FontHelper.getTypeface(this.activity, Typeface.NORMAL));
            }

        }
    }

    /**
     * A raw Comparator whose compare casts both arguments, so it works only on lists holding
     * BookableOptionRep.
     */
    static class DepartureTimeComparator implements Comparator {

        final TripResultsActivity activity;

        DepartureTimeComparator(TripResultsActivity activity) {
            this.activity = activity;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return this.compareDepartureTime((BookableOptionRep)lhs, (BookableOptionRep)rhs);
        }

        // Orders options by their schedule's departure time.
        public int compareDepartureTime(BookableOptionRep left, BookableOptionRep right) {
            // Uses the difference of the two millisecond timestamps; a negative result puts left
            // before right.
            return (int)(left.scheduleRep.departureDateTime.getTime() - right.scheduleRep.departureDateTime.getTime());
        }
    }

    /**
     * Opens seat assignment for the tapped row, using the sorted list whose index equals the row
     * position.
     */
    static class TripOptionClickListener implements AdapterView.OnItemClickListener {

        final TripResultsActivity activity;
        /**
         * Raw list whose elements are cast to BookableOptionRep when a row is clicked.
         */
        final List busOptions;
        final MainApplication app;

        TripOptionClickListener(TripResultsActivity activity, List busOptions, MainApplication app) {
            this.activity = activity;
            this.busOptions = busOptions;
            this.app = app;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks whose position falls outside the list are ignored, so get() is never called
            // with a bad index.
            if(position < this.busOptions.size()) {
                BookableOptionRep busOption = (BookableOptionRep)this.busOptions.get(position);
                // The whole option is kept on the application for the next screen; only the trip
                // id, sub-route id and ticket count go in the Intent.
                this.app.setBookableOption(busOption);
                Intent intent = new Intent(this.activity, SeatAssignmentActivity.class);
                intent.putExtra("INTENT_TRIP_ID", busOption.tripId);
                intent.putExtra("INTENT_SUBROUTE_ID", busOption.subRouteId);
                intent.putExtra("INTENT_NUMBER_OF_TICKETS", busOption.numberOfTicket);
                this.activity.startActivity(intent);
            }
        }
    }
}
