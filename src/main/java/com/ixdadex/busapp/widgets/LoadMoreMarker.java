/*
 * Row object for BookingAdapter's load-more row, with a fixed stable id of 1.
 */
package com.ixdadex.busapp.widgets;

public class LoadMoreMarker {

    final BookingAdapter adapter;

    public long itemId;


    public LoadMoreMarker(BookingAdapter adapter) {
        this.adapter = adapter;
        itemId = 1;
    }
}
