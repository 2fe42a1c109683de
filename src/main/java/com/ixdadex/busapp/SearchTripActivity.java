/*
 * Lets a user pick a bus trip's origin, destination, departure date, seat count and traveller
 * type, then passes a search request on to the results screen. onCreate shows a progress layout
 * and loads the locations through an API task. On success, setupScreen swaps in the search form,
 * fills in default origin and destination, and wires up click handlers. Each handler opens a
 * picker whose callback updates the shared fields and their views. The search button reads those
 * fields, stores a SearchRequest on the application and starts TripResultsActivity, so setupScreen
 * must run before any handler can fire.
 */
package com.ixdadex.busapp;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixdadex.busapp.model.LoggedInUser;
import com.ixdadex.busapp.model.SearchRequest;
import com.ixdadex.busapp.tasks.ApiCallTask;
import com.ixdadex.busapp.tasks.ApiCallback;
import com.ixdadex.busapp.util.FontHelper;
import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.models.LocationRep;
import com.ixdadex.busapp.widgets.ChoiceCallback;
import com.ixdadex.busapp.widgets.ChoiceDialog;
import com.ixdadex.busapp.widgets.DatePickerHelper;
import com.ixdadex.busapp.widgets.DateSetCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class SearchTripActivity extends ActionBarActivity {

    /**
     * Created in setupScreen and handed to DatePickerHelper along with the date views; the search
     * button reads its time only at click.
     */
    Calendar departureDate;
    /**
     * Source and destination always point at objects from the loaded list, so the source handler
     * can compare them by reference.
     */
    LocationRep source;
    LocationRep destination;
    /**
     * Matches the lowest choice offered by showSeatPicker, whose range is 1 to 9.
     */
    int seatCount = 1;
    /**
     * True means the foreigner entry was chosen; it stays false until the traveller picker returns
     * index 0.
     */
    boolean foreignTraveller = false;

    /**
     * Picks the Myanmar or English name based on the app locale; labels and the sort order both
     * use it, so list order follows the locale.
     */
    private final String locationName(LocationRep l) {
        MainApplication app = (MainApplication) getApplication();
        return app.isMyanmarLocale() ? l.nameMM : l.nameEN;
    }

    /**
     * Keys locations by id; if two entries share an id, the later one wins.
     */
    private Map<String, LocationRep> mapById(List<LocationRep> locations) {
        Map<String, LocationRep> map = new HashMap<>();
        for (LocationRep l : locations) {
            map.put(l.id, l);
        }
        return map;
    }

    /**
     * Offers the values 1 to 9 as strings and parses the chosen value back to an int; cancelling
     * does nothing, so seatCount keeps its old value.
     */
    private void showSeatPicker(final IntCallback callback) {
        ChoiceDialog d = new ChoiceDialog(this, "How many seats?");
        List<String> numbers = new ArrayList<>();
        numbers.add("1");
        numbers.add("2");
        numbers.add("3");
        numbers.add("4");
        numbers.add("5");
        numbers.add("6");
        numbers.add("7");
        numbers.add("8");
        numbers.add("9");
        d.showItems(numbers.toArray(new String[numbers.size()]), new ChoiceCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onItemSelected(String value, String label) {
                int seats = Integer.parseInt(value);
                callback.onResult(seats);
            }
        });

    }

    /**
     * Index 0 is the foreigner label and index 1 the national label, so the order of these two
     * adds decides the boolean passed back.
     */
    private void showTravellerTypePicker(final BooleanCallback callback) {

        List<String> labels = new ArrayList<>();
        labels.add(getResources().getString(R.string.label_traveller_foreigner));
        labels.add(getResources().getString(R.string.label_traveller_national));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Traveller Type");

        String[] items = labels.toArray(new String[0]);

        // Overrides row rendering only to apply the bold app typeface to each item's text.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.select_dialog_item, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setTypeface(FontHelper.getTypeface(getContext(), Typeface.BOLD));

                return view;
            }
        };
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                callback.onResult(i == 0);
            }
        });

        // A null listener just dismisses the dialog, so the callback is never called on cancel.
        builder.setNegativeButton("Cancel", null);

        builder.show();
    }

    /**
     * Labels are built in list order, so a clicked index i maps straight back to locations.get(i);
     * callers pass a fresh copy, so the list cannot change while the dialog is open.
     */
    final void pickLocation(String title, final List<LocationRep> locations, final LocationCallback callback) {

        List<String> labels = new ArrayList<>();
        for (LocationRep l : locations) {
            labels.add(locationName(l));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);

        String[] items = labels.toArray(new String[0]);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.select_dialog_item, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setTypeface(FontHelper.getTypeface(getContext(), Typeface.NORMAL));

                return view;
            }
        };
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LocationRep l = locations.get(i);
                callback.onLocationSelected(l);
            }
        });

        builder.setNegativeButton("Cancel", null);

        builder.show();
    }

    /**
     * Needs at least two locations, because both the prefill and the fallback read index 1.
     * Converts the Myanmar names in place, chooses defaults, sorts the shared list, then builds
     * the form and its handlers, which all capture that list and the field values.
     */
    final void setupScreen(final List<LocationRep> locations) {

        // fix text
        MainApplication app = (MainApplication) getApplication();
        for (LocationRep l : locations) {
            l.nameMM = app.convertText(l.nameMM);
        }

        final Map<String, LocationRep> map = mapById(locations);
        // prefill default values
        LoggedInUser user = app.getLastLoggedInUser();
        // Uses the last user's location as the source if its id is in the list. The destination is
        // then the first entry, or the second if the first is the source. With [A,B,C]: a user at
        // A gets A→B, and a user at C gets C→A.
        if (user.isSet()) {
            source = map.get(user.getLocationId());
            if (source != null) {
                LocationRep l = locations.get(0);
                if (l.id.equals(source.id)) {
                    destination = locations.get(1);
                } else {
                    destination = l;
                }
            }
        }
        // Covers a missing user or an unknown location id. This runs before the sort, so the
        // defaults follow the API order, not the name order.
        if (source == null || destination == null) {
            source = locations.get(0);
            destination = locations.get(1);
        }

        // sort locations
        Collections.sort(locations, new Comparator<LocationRep>() {
            @Override
            public int compare(LocationRep lhs, LocationRep rhs) {
                return locationName(lhs).compareTo(locationName(rhs));
            }
        });

        // Replaces the progress layout, so the toolbar has to be looked up and set again from the
        // new view tree.
        setContentView(R.layout.activity_search_trip);

        Toolbar tb = (Toolbar) findViewById(R.id.app_bar);
        tb.setSubtitle(Html.fromHtml("<small>" + getString(R.string.app_name) + "</small>"));
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        TextView dateLabel = (TextView) findViewById(R.id.dateLabel);
        dateLabel.setTypeface(FontHelper.getTypeface(this, Typeface.BOLD));
        dateLabel.setText(getResources().getString(R.string.label_departing_date));

        TextView seatLabel = (TextView) findViewById(R.id.seatsLabel);
        seatLabel.setTypeface(FontHelper.getTypeface(this, Typeface.BOLD));
        seatLabel.setText(getResources().getString(R.string.label_number_of_seats));

        TextView seatUnitLabel = (TextView) findViewById(R.id.seatUnitLabel);
        seatUnitLabel.setTypeface(FontHelper.getTypeface(this, Typeface.BOLD));
        seatUnitLabel.setText(getResources().getString(R.string.label_seat_unit));


        View sourceBoard = findViewById(R.id.sourceBoard);
        View destinationBoard = findViewById(R.id.destinationBoard);

        final TextView sourceNameView = (TextView) findViewById(R.id.sourceName);
        sourceNameView.setTypeface(FontHelper.getTypeface(this, Typeface.BOLD));
        final TextView destinationNameView = (TextView) findViewById(R.id.destinationName);
        destinationNameView.setTypeface(FontHelper.getTypeface(this, Typeface.BOLD));


        sourceNameView.setText(locationName(source));
        destinationNameView.setText(locationName(destination));

        if (app.isSouthAfricaLocale()) {
            // Adds one pixel of extra spacing at a multiplier of 1 for this locale's name views
            // only.
            sourceNameView.setLineSpacing(1, 1);
            destinationNameView.setLineSpacing(1, 1);
        }

        // to keep track, previous source should be to previous destination when switching event triggered.
        sourceBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old source is captured before the dialog opens, because the callback
                // overwrites source before it checks for a clash.
                final LocationRep previousSource = source;
                List<LocationRep> items = new ArrayList<>();
                items.addAll(locations);
                pickLocation("Travelling From", items, new LocationCallback() {
                    @Override
                    public void onLocationSelected(LocationRep l) {
                        source = l;
                        sourceNameView.setText(locationName(source));
                        // The source picker lists every location, including the current
                        // destination. Choosing that same object swaps the pair: with A→B, picking
                        // B as the source gives B→A.
                        if (source == destination) {
                            // if source and destination are swapped, previous source set to the new destination.
                            destination = previousSource;
                            destinationNameView.setText(locationName(destination));
                        }
                    }
                });

            }
        });

        destinationBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<LocationRep> items = new ArrayList<>();
                items.addAll(locations);
                // The destination picker leaves out the current source object, so it can never
                // make destination equal to source.
                items.remove(source);
                pickLocation("Travelling To", items, new LocationCallback() {
                    @Override
                    public void onLocationSelected(LocationRep l) {
                        destination = l;
                        destinationNameView.setText(locationName(destination));
                    }
                });
            }
        });


        // Date Picker Setup
        TextView dateMonthDayView = (TextView) findViewById(R.id.dateMonthDay);
        TextView dateDayNameView = (TextView) findViewById(R.id.dateDayName);

        // The departure date defaults to the current date and time when the form is built.
        departureDate = Calendar.getInstance();

        DatePickerHelper.setupDatePicker(this, departureDate, dateMonthDayView, dateDayNameView, null, new DateSetCallback() {
            @Override
            public void onDateChanged() {

            }
        });

        // Seat Count Choice
        final TextView seatsView = (TextView) findViewById(R.id.numberOfSeats);

        seatsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSeatPicker(new IntCallback() {
                    @Override
                    public void onResult(int value) {
                        // Keeps the field and the label in step; the search reads the field, not
                        // the label text.
                        seatCount = value;
                        seatsView.setText("" + value);
                    }
                });

            }
        });

        // Traveller Type
        final TextView travellerTypeView = (TextView) findViewById(R.id.travellerType);
        travellerTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTravellerTypePicker(new BooleanCallback() {
                    @Override
                    public void onResult(boolean value) {
                        // Stores the flag and shows the matching label; both come from the same
                        // resource strings the picker lists.
                        foreignTraveller = value;
                        if (value) {
                            travellerTypeView.setText(getResources().getString(R.string.label_traveller_foreigner));
                        } else {
                            travellerTypeView.setText(getResources().getString(R.string.label_traveller_national));
                        }
                    }
                });
            }
        });

        // Search Now Button
        Button searchButton = (Button) findViewById(R.id.searchButton);
        searchButton.setTypeface(FontHelper.getTypeface(this, Typeface.BOLD));
        searchButton.setText(getResources().getString(R.string.label_search_now));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the fields at click time, so any later picker changes are included. The
                // full request goes on the application object, and only the English names travel
                // as intent extras.
                SearchRequest req = new SearchRequest(source.id, destination.id, departureDate.getTime(), seatCount, foreignTraveller);
                ((MainApplication) getApplication()).setSearchRequest(req);

                Application app = getApplication();
                Intent in = new Intent(app, TripResultsActivity.class);
                in.putExtra("INTENT_KEY_SOURCE_NAME", source.nameEN);
                in.putExtra("INTENT_KEY_DESTINATION_NAME", destination.nameEN);
                startActivity(in);

            }
        });
    }

    /**
     * Shows the progress layout and a toolbar while the location list loads; the form appears only
     * when the callback's onSuccess passes the result to setupScreen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        MainApplication app = (MainApplication) getApplication();

        Call<List<LocationRep>> call = app.getApiService().getLocations();

        ApiCallTask<List<LocationRep>> task = new ApiCallTask<>(this, app, call);
        ApiCallback<List<LocationRep>> callback = new ApiCallback<List<LocationRep>>(this) {
            @Override
            public void onSuccess(List<LocationRep> result) {
                setupScreen(result);
            }
        };
        task.setCallback(callback);
        task.execute();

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
        int id = item.getItemId();
        boolean handled = true;
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_logout) {
            // Clears the stored token and turns off auto sign-in before opening the login screen.
            // finish removes this screen from the back stack, so Back cannot return to it after
            // logout.
            MainApplication app = (MainApplication) getApplication();
            app.clearToken();
            app.setAutoSignIn(false);

            Intent i = new Intent(SearchTripActivity.this, LoginActivity.class);
            startActivity(i);
            finish();

        } else if (id == R.id.action_change_password) {

            // Change password opens on top of this activity, which stays alive, so Back returns to
            // the filled-in form.
            Intent i = new Intent(SearchTripActivity.this, ChangePasswordActivity.class);
            startActivity(i);
        } else {
            // Any other item, such as Home/Up, goes to the superclass, and its return value
            // becomes the result.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


}
