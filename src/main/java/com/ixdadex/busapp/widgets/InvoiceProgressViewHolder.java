/*
 * View holder for the invoice list's progress row; it passes taps on the whole row to
 * InvoiceAdapter's clickListener.
 */
package com.ixdadex.busapp.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Binds no fields of its own. It only forwards clicks on its whole view to the adapter's listener,
 * if one is set.
 */
public class InvoiceProgressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final InvoiceAdapter adapter;

    public InvoiceProgressViewHolder(InvoiceAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        // register itself as click listener
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time, so one set on the adapter after the holder was made
        // is still used; with none set, taps do nothing.
        if (adapter.clickListener != null) {
            adapter.clickListener.onItemClick(v, getPosition());
        }
    }
}
