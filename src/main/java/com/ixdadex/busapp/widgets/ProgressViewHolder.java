/*
 * Holder for the booking list's progress row; like the other holders, it forwards a tap with the
 * row position to BookingAdapter's clickListener when one is set.
 */
package com.ixdadex.busapp.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ProgressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final BookingAdapter adapter;

    public ProgressViewHolder(BookingAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (adapter.clickListener != null){
            adapter.clickListener.onItemClick(v, getPosition());
        }
    }
}
