/*
 * Holds the four text views of one invoice line row for InvoiceLineAdapter. The constructor finds
 * each view by id once; the setters only replace text. getDescription exposes the description view
 * itself, so the adapter can change its colour and click handling, which the setters do not cover.
 */
package com.ixdadex.busapp.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdadex.busapp.lumbini.R;

public class LineItemViewHolder extends RecyclerView.ViewHolder {

    final InvoiceLineAdapter adapter;

    private TextView description;
    private TextView quantity;
    private TextView totalNetAmount;
    private TextView totalCommissionAmount;
    private LinearLayout row;


    /**
     * Runs once per inflated row, so every lookup assumes the item_invoice_line layout has these
     * ids.
     */
    public LineItemViewHolder(InvoiceLineAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;

        row = (LinearLayout) view.findViewById(R.id.line_item_row);
        description = (TextView) view.findViewById(R.id.line_item_description);
        quantity = (TextView) view.findViewById(R.id.line_item_quantity);

        totalNetAmount = (TextView) view.findViewById(R.id.line_item_total_net_amt);
        totalCommissionAmount = (TextView) view.findViewById(R.id.line_item_total_commission_amt);
    }

    public TextView getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description.setText(description);
    }

    public void setQuantity(String quantity) {
        this.quantity.setText(quantity);
    }

    public void setTotalNetAmount(String totalNetAmount) {
        this.totalNetAmount.setText(totalNetAmount);
    }

    public void setTotalCommissionAmount(String totalCommissionAmount) {
        this.totalCommissionAmount.setText(totalCommissionAmount);
    }
}
