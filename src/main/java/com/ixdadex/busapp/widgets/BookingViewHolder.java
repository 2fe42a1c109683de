/*
 * Holds the text views of one booking row and exposes a setter per view for
 * BookingAdapter.onBindViewHolder. Taps anywhere on the row are passed to the adapter's click
 * listener together with the row position.
 */
package com.ixdadex.busapp.widgets;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.util.FontHelper;

public class BookingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final BookingAdapter adapter;

    private TextView travellerName;

    private TextView line1;

    private TextView line2;

    private TextView line3;

    private TextView line4;

    private TextView note;

    /**
     * Each id must exist in the inflated layout; travellerName is used at once for the bold
     * secondary font, so a missing id there throws here. adapter.context must already be set,
     * which BookingAdapter's constructor does.
     */
    public BookingViewHolder(BookingAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        line1 = (TextView) itemView.findViewById(R.id.booking_info_line1);
        line2 = (TextView) itemView.findViewById(R.id.booking_info_line2);
        line3 = (TextView) itemView.findViewById(R.id.booking_info_line3);
        line4 = (TextView) itemView.findViewById(R.id.booking_info_line4);
        note = (TextView) itemView.findViewById(R.id.booking_info_note);
        travellerName = (TextView) itemView.findViewById(R.id.booking_traveller);
        travellerName.setTypeface(FontHelper.getSecondaryTypeface(adapter.context, Typeface.BOLD));
        itemView.setOnClickListener(this);
    }

    public void setLine1(String line1) {
        this.line1.setText(line1);
    }

    public void setLine2(String line2) {
        this.line2.setText(line2);
    }

    public void setLine3(String line3) {
        this.line3.setText(line3);
    }

    public void setLine4(String line4) {
        this.line4.setText(line4);
    }

    public void setNote(String noteText) {
        this.note.setText(noteText);
    }

    public void setTraveller(String travellerName) {
        this.travellerName.setText(travellerName);
    }

    /**
     * Taps are ignored while no listener is set; the position passed on counts marker rows too,
     * because it indexes the adapter's full items list.
     */
    @Override
    public void onClick(View v) {
        if (adapter.clickListener != null){
            adapter.clickListener.onItemClick(v, getPosition());
        }
    }

}
