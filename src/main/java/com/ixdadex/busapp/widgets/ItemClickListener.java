/*
 * Receives a tapped row's view and its index in BookingAdapter's items, markers included.
 */
package com.ixdadex.busapp.widgets;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
