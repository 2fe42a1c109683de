/*
 * Row object for BookingAdapter's progress row, with a fixed stable id of 2.
 */
package com.ixdadex.busapp.widgets;

public class ProgressMarker {

    public long itemId;

    final BookingAdapter adapter;

    public ProgressMarker(BookingAdapter adapter) {
        this.adapter = adapter;
        itemId = 2;
    }
}
