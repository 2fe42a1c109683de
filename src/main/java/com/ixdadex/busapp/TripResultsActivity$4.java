package com.ixdadex.busapp;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixdadex.busapp.rest.models.BookableOptionRep;

import java.util.List;

/**
 * Opens seat assignment for the tapped option. busOptions is the sorted list, so position maps
 * straight to the row shown.
 */
class TripResultsActivity$4 implements AdapterView.OnItemClickListener {

    final TripResultsActivity activity;
    final List busOptions;
    final MainApplication app;

    TripResultsActivity$4(TripResultsActivity activity, List busOptions, MainApplication app) {
        this.activity = activity;
        this.busOptions = busOptions;
        this.app = app;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps at positions past the end of the list are ignored.
        if(position < this.busOptions.size()) {
            BookableOptionRep busOption = (BookableOptionRep)this.busOptions.get(position);
            // The whole option is kept on the application as well as the ids passed as extras.
            this.app.setBookableOption(busOption);
            Intent intent = new Intent(this.activity, SeatAssignmentActivity.class);
            intent.putExtra("INTENT_TRIP_ID", busOption.tripId);
            intent.putExtra("INTENT_SUBROUTE_ID", busOption.subRouteId);
            intent.putExtra("INTENT_NUMBER_OF_TICKETS", busOption.numberOfTicket);
            this.activity.startActivity(intent);
        }
    }
}
