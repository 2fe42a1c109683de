package com.ixdadex.busapp;

import com.ixdadex.busapp.model.SearchRequest;
import com.ixdadex.busapp.widgets.DateSetCallback;

import java.util.Calendar;

/**
 * Date-picker callback. It replaces the session search with a copy carrying the picked date, then
 * reloads the results.
 */
class TripResultsActivity$1 implements DateSetCallback {

    final TripResultsActivity activity;
    final MainApplication app;
    final Calendar calDate;

    TripResultsActivity$1(TripResultsActivity activity, MainApplication app, Calendar calDate) {
        this.activity = activity;
        this.app = app;
        this.calDate = calDate;
    }

    @Override
    public void onDateChanged() {
        SearchRequest searchRequest = this.app.getSessionListener();
        // calDate is the Calendar the picker edits, so it holds the new date. Source, destination,
        // group and ticket count are copied unchanged.
        this.app.setSessionListener(new SearchRequest(searchRequest.getSource(), searchRequest.getDestination(), calDate.getTime(), searchRequest.getTicketCount(), searchRequest.isForeign()));
        this.activity.loadTripResults();
    }
}
