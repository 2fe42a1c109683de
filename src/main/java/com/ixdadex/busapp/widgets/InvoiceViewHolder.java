/*
 * Holds the text views of one invoice row and forwards taps on that row to the adapter's listener.
 * The constructor finds each view once by id and registers the holder itself as the row's click
 * listener, so setters only set text. On a tap, onClick reads the adapter's clickListener at that
 * moment and passes the tapped view and the holder's position.
 */
package com.ixdadex.busapp.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdadex.busapp.lumbini.R;

public class InvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final InvoiceAdapter adapter;
    private TextView amount;
    private TextView currency;
    private TextView title;
    private TextView status;
    private TextView descriptionLine1;
    private TextView descriptionLine2;


    /**
     * Views are looked up once here so later binds of a reused holder avoid repeated findViewById
     * calls.
     */
    public InvoiceViewHolder(InvoiceAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        title = (TextView) itemView.findViewById(R.id.invoice_title);
        status = (TextView) itemView.findViewById(R.id.invoice_status);
        descriptionLine1 = (TextView) itemView.findViewById(R.id.invoice_description_line1);
        descriptionLine2 = (TextView) itemView.findViewById(R.id.invoice_description_line2);

        amount = (TextView) itemView.findViewById(R.id.invoice_amount);
        currency = (TextView) itemView.findViewById(R.id.invoice_currency);

        // register itself as click listener
        itemView.setOnClickListener(this);
    }

    public void setTitle(String txt) {
        title.setText(txt);
    }

    public void setStatus(String txt, int colorId) {
        status.setText(txt);
    }

    public void setDescriptionLine1(String txt) {
        descriptionLine1.setText(txt);
    }

    public void setDescriptionLine2(String txt) {
        descriptionLine2.setText(txt);
    }

    public void setAmount(String txt) {
        amount.setText(txt);
    }

    public void setCurrency(String txt) {
        currency.setText(txt);
    }

    @Override
    public void onClick(View v) {
        // The field is read on every tap, so a listener set or cleared on the adapter after
        // holders exist still takes effect; with none set the tap is ignored.
        if (adapter.clickListener != null) {
            // getPosition gives the holder's current position when tapped, not the position it was
            // first bound at.
            adapter.clickListener.onItemClick(v, getPosition());
        }
    }


}
