/*
 * Fetches the buses for a trip, draws the first bus's seat map as a grid of buttons, lets the user
 * pick exactly as many available seats as there are tickets, and reserves them before opening the
 * traveller details screen. onCreate shows a progress layout and requests the buses, and on
 * success displaySeats replaces that layout and builds the grid. The seat click listeners and the
 * continue listener share two sets that hold the chosen buttons and their seat ids. The server's
 * reservation id and the chosen seat numbers are passed on to the next screen by intent.
 */
package com.ixdadex.busapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixdadex.busapp.tasks.ApiCallTask;
import com.ixdadex.busapp.tasks.ApiResultCallback;
import com.ixdadex.busapp.util.FontHelper;
import com.ixdadex.busapp.util.TripSummaryFormatter;
import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.models.BusRep;
import com.ixdadex.busapp.rest.models.ReservedSeatRep;
import com.ixdadex.busapp.rest.models.SeatRep;
import com.ixdadex.busapp.rest.models.SeatStatusRep;
import com.ixdadex.busapp.rest.models.TravellerGroupType;
import com.ixdadex.busapp.widgets.AlertDialogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;

public class SeatAssignmentActivity extends ActionBarActivity {
    /**
     * Replaces the progress layout set in onCreate with the seat layout, fills the trip summary,
     * wires the continue button and then adds one table row per bus row.
     */
    final void displaySeats(final BusRep busRep, final int numberOfTickets) {
        setContentView(R.layout.activity_seat_assignment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setSubtitle(Html.fromHtml("<small>" + getString(R.string.app_name) + "</small>"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final MainApplication app = (MainApplication) getApplication();

        TextView tripSummaryTextView = (TextView) findViewById(R.id.tripSummaryTextView);
        tripSummaryTextView.setTypeface(FontHelper.getTypeface(this, Typeface.NORMAL));
        tripSummaryTextView.setText(TripSummaryFormatter.formatSummary(this, app.getBookableOption(), null));

        // The seat listener always changes both sets together, so their sizes match. The button
        // set drives the highlight and the count, and the id set is what gets sent to the server.
        final Set<Button> selectedButtons = new HashSet<>();
        final Set<String> selectedSeatIds = new HashSet<>();

        // numColumn starts at 4 and grows to the largest seat column. It only sets each row's
        // weight sum, while the inner grid loop runs to busTypeRep.numOfColumn.
        int numColumn = 4;
        SparseArray<SeatRep> coordinatedSeats = new SparseArray<>();
        for (SeatRep s : busRep.seatRepList) {
            // Seats are keyed by row * 10 + column, so row 3 column 2 is stored under 32, and the
            // grid loop rebuilds the same key to find each cell.
            coordinatedSeats.put((s.row * 10) + s.column, s);
            numColumn = (s.column > numColumn) ? s.column : numColumn;
        }

        final TextView seatSelectionInfo = (TextView) findViewById(R.id.seat_selection_info);
        seatSelectionInfo.setText("Selected: 0/" + numberOfTickets);
        final Button continueButton = (Button) findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = ProgressDialog.show(SeatAssignmentActivity.this, "Seats", "Submitting seats. Please wait...");
                // The button stays disabled while the request runs and is re-enabled in both
                // callbacks, so a second tap cannot send another reservation in the meantime.
                continueButton.setEnabled(false);
                final MainApplication app = (MainApplication) getApplication();
                ReservedSeatRep reservedSeatRep = new ReservedSeatRep();
                reservedSeatRep.subRouteId = getIntent().getStringExtra("INTENT_SUBROUTE_ID");
                // Copied from the id set at tap time. A HashSet gives no fixed order, so the ids
                // may be sent in any order.
                reservedSeatRep.reservedSeatIdList = new ArrayList<>(selectedSeatIds);
                // foreign is set only when a search request exists. Otherwise it keeps the
                // default of ReservedSeatRep.
                if (app.getSearchRequest() != null) {
                    reservedSeatRep.foreign = app.getSearchRequest().isForeign();
                }

                Call<ReservedSeatRep> call = app.getApiService().reserveSeats(reservedSeatRep);
                ApiCallTask<ReservedSeatRep> task = new ApiCallTask<>(SeatAssignmentActivity.this, app, call);
                task.setCallback(new ApiResultCallback<ReservedSeatRep>() {
                    @Override
                    public void onSuccess(ReservedSeatRep reservation) {
                        progressDialog.dismiss();
                        continueButton.setEnabled(true);
                        //launch next activity
                        ArrayList<String> seats = new ArrayList<>();
                        // Maps each chosen seat id back to its printed seat number by scanning the
                        // bus's full seat list. An id with no matching seat adds nothing.
                        for (String seatId : selectedSeatIds) {
                            for (SeatRep s : busRep.seatRepList) {
                                if (seatId.equals(s.id)) {
                                    seats.add(s.seatNo);
                                }
                            }
                        }
                        Intent intent = new Intent(SeatAssignmentActivity.this, TravellerInfoActivity.class);
                        // The next screen gets the server's reservation id, not the seat ids.
                        intent.putExtra("SEATS_RESERVATION_ID", reservation.id);
                        intent.putStringArrayListExtra("INTENT_KEY_SEAT_NUMBERS", seats);
                        startActivity(intent);

                    }

                    @Override
                    public void onError(Exception cause) {
                        progressDialog.dismiss();
                        continueButton.setEnabled(true);
                        AlertDialogHelper.showAlert(SeatAssignmentActivity.this, "Seat Assign Error", cause.getMessage());
                    }
                });
                task.execute();
            }
        });
        // The button starts disabled, and only the seat listener enables it, once exactly
        // numberOfTickets seats are chosen.
        continueButton.setEnabled(false);

        TableLayout tableLayout = (TableLayout) findViewById(R.id.seatsTableLayout);
        tableLayout.setStretchAllColumns(true);

        // Rows and columns count from 1, matching the keys built above.
        for (int r = 1; r <= busRep.busTypeRep.numOfRow; r++) {
            // Create a new row to be added.
            TableRow tr = new TableRow(this);
            tr.setGravity(Gravity.CENTER);
            tr.setPadding(0, 10, 0, 10);

            //Set margin of each row
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
            params.topMargin = 0;
            params.rightMargin = 30;
            params.leftMargin = 30;
            tr.setLayoutParams(params);
            tr.setWeightSum(numColumn);

            for (int c = 1; c <= busRep.busTypeRep.numOfColumn; c++) {
                int coordinate = (r * 10) + c;
                SeatRep s = coordinatedSeats.get(coordinate);
                // Non-seat cells become invisible, disabled placeholders with weight 1, so they
                // still take a column's width and keep the seats aligned.
                if (!s.isSeat) {
                    final Button button = new Button(this);
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = 1;
                    button.setLayoutParams(layoutParams);
                    button.setText("");
                    button.setBackgroundResource(R.drawable.shape_aisle);
                    button.setEnabled(false);
                    button.setVisibility(View.INVISIBLE);
                    tr.addView(button);
                } else {
                    final Button button = new Button(this);
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = 1;
                    button.setLayoutParams(layoutParams);
                    button.setText(s.seatNo);
                    button.setTextSize(14f);
                    // Only available seats get a toggle listener. The captured seatId ties this
                    // button to its id.
                    if (s.seatStatusType == SeatStatusRep.AVAILABLE) {
                        final String seatId = s.id;
                        button.setBackgroundResource(R.drawable.shape_seat);
                        button.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a chosen seat always clears it. A new seat is added only
                                // while fewer than numberOfTickets are chosen, so with 2 tickets a
                                // third tap on a free seat changes nothing.
                                if (selectedButtons.contains(button)) {
                                    button.setBackgroundResource(R.drawable.shape_seat);
                                    selectedButtons.remove(button);
                                    selectedSeatIds.remove(seatId);
                                } else {
                                    if (selectedButtons.size() < numberOfTickets) {
                                        button.setBackgroundResource(R.drawable.shape_seat_selected);
                                        selectedButtons.add(button);
                                        selectedSeatIds.add(seatId);
                                    }
                                }
                                seatSelectionInfo.setText("Selected: " + selectedButtons.size() + "/" + numberOfTickets);
                                // Enabled only on an exact match: 1 of 2 leaves it off, and 2 of 2
                                // turns it on.
                                continueButton.setEnabled(selectedButtons.size() == numberOfTickets);
                            }
                        });
                    } else {
                        // For a taken seat with a group type, the seat number is replaced by a
                        // larger symbol. Female-only and male-only each get their own symbol, and
                        // every other group shares a third one.
                        if (s.travellerGroupType != null) {
                            button.setTextSize(18f);
                            if (s.travellerGroupType == TravellerGroupType.FEMALE_ONLY) {
                                button.setText("\uD83D\uDC69");
                            } else if (s.travellerGroupType == TravellerGroupType.MALE_ONLY) {
                                button.setText("\uD83D\uDC68");
                            } else {
                                button.setText("\uD83D\uDC6A");
                            }
                        }
                        // A pending seat overwrites that text with another symbol and explains the
                        // hold in a dialog on tap. Every other unavailable seat gets the disabled
                        // shape and no listener.
                        if (s.seatStatusType == SeatStatusRep.PENDING) {
                            button.setBackgroundResource(R.drawable.shape_seat_pending);
                            button.setText("\uD83D\uDD58");
                            button.setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new AlertDialog.Builder(SeatAssignmentActivity.this)
                                            .setTitle("Temporarily Hold")
                                            .setMessage("This seat is currently being viewed by another user.\n\nIt may be free 10 minutes later if that user does not complete the booking.")
                                            .show();
                                }
                            });
                        } else {
                            button.setBackgroundResource(R.drawable.shape_seat_disabled);
                        }
                    }
                    tr.addView(button);
                }
            }
            tableLayout.addView(tr);
        }
        // An empty padded row after the last seat row adds space below the table.
        TableRow tr = new TableRow(this);
        tr.setGravity(Gravity.CENTER);
        tr.setPadding(0, 40, 0, 40);
        tableLayout.addView(tr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        String tripId = getIntent().getStringExtra("INTENT_TRIP_ID");
        // Defaults to 1 ticket when the extra is missing. The same count goes to the server and to
        // displaySeats, where it limits the selection.
        final int numberOfTickets = getIntent().getIntExtra("INTENT_NUMBER_OF_TICKETS", 1);

        final MainApplication app = (MainApplication) getApplication();
        Call<List<BusRep>> call = app.getApiService().getBuses(tripId, numberOfTickets);
        ApiCallTask<List<BusRep>> task = new ApiCallTask<>(this, app, call);
        task.setCallback(new ApiResultCallback<List<BusRep>>() {
            @Override
            public void onSuccess(List<BusRep> buses) {
                // Only the first bus is shown. An empty list leaves the progress layout on screen
                // with no message.
                if (buses.size() > 0) {
                    displaySeats(buses.get(0), numberOfTickets);
                }
            }

            @Override
            public void onError(Exception cause) {
                AlertDialogHelper.showAlert(SeatAssignmentActivity.this, "Bus Error", cause.getMessage());
            }
        });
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
        return super.onOptionsItemSelected(item);
    }
}
