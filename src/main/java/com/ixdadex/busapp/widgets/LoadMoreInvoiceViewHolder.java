/*
 * Holder for the invoice list's load-more row; a tap passes the row position to the adapter's
 * clickListener and is ignored when none is set.
 */
package com.ixdadex.busapp.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LoadMoreInvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final InvoiceAdapter adapter;

    public LoadMoreInvoiceViewHolder(InvoiceAdapter adapter, View itemView) {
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
