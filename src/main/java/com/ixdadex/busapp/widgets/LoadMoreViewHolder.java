/*
 * Holder for the booking list's load-more row; a tap forwards the row position to BookingAdapter's
 * clickListener and is ignored when none is set.
 */
package com.ixdadex.busapp.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final BookingAdapter adapter;

    public LoadMoreViewHolder(BookingAdapter adapter, View itemView) {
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
