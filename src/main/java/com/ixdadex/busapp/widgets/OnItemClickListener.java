/*
 * Receives a tap on a list row, with its view and position.
 */
package com.ixdadex.busapp.widgets;

import android.view.View;

public interface OnItemClickListener {
    public void onItemClick(View view, int position);
}
