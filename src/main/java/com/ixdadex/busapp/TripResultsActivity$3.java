package com.ixdadex.busapp;

import com.ixdadex.busapp.rest.models.BookableOptionRep;

import java.util.Comparator;

/**
 * Orders options by ascending schedule departure time. This is the order used before the result
 * rows are built.
 */
class TripResultsActivity$3 implements Comparator {

    final TripResultsActivity activity;

    TripResultsActivity$3(TripResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareDepartureTime((BookableOptionRep)lhs, (BookableOptionRep)rhs);
    }

    // Orders options by their schedule's departure time.
    public int compareDepartureTime(BookableOptionRep left, BookableOptionRep right) {
        return (int)(left.scheduleRep.departureDateTime.getTime() - right.scheduleRep.departureDateTime.getTime());
    }
}
