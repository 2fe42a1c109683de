/*
 * Binds invoice line rows to a RecyclerView list. onCreateViewHolder inflates each row layout into
 * a LineItemViewHolder, and onBindViewHolder fills its four text fields from an
 * InvoiceLineItemRow. A row with details gets a primary-coloured, tappable description that opens
 * an alert built by formatDescription. A row without details has that styling undone, because
 * holders are reused. The list passed in is kept, not copied, so later changes to it show once the
 * adapter is told of them.
 */
package com.ixdadex.busapp.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdadex.busapp.MainApplication;
import com.ixdadex.busapp.util.FontConverter;
import com.ixdadex.busapp.lumbini.R;

import java.util.ArrayList;
import java.util.List;

public class InvoiceLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    private MainApplication app;
    private final LayoutInflater inflater;

    private List<InvoiceLineItemRow> items = new ArrayList<>();

    public InvoiceLineAdapter(MainApplication app, Context context, List<InvoiceLineItemRow> list) {
        this.context = context;
        this.app = app;
        this.inflater = LayoutInflater.from(context);
        this.items = list;
    }


    /**
     * Splits details on commas and needs at least four parts, otherwise it returns an empty
     * string, as it does for null. The first part and anything past the fourth are dropped; the
     * second and third go through FontConverter.convert and the fourth is kept. For example "x, b
     * , c , d ,e" gives convert("b") + "," + convert("c") + ",d".
     */
    public String formatDescription(String details) {
        String formattedDescription = "";
        if (details != null) {
            // comma separated; the second and third parts are converted, the fourth is kept as is
            String[] parts = details.split(",");
            if (parts != null && parts.length > 3) {
                if (parts[1] != null) {
                    formattedDescription = FontConverter.convert(parts[1].trim());
                }
                if (parts[2] != null) {
                    formattedDescription = formattedDescription + "," + FontConverter.convert(parts[2].trim());
                }
                if (parts[3] != null) {
                    formattedDescription = formattedDescription + "," + parts[3].trim();
                }

            }
        }
        return formattedDescription;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so onCreateViewHolder can ignore viewType and every holder is a
        // LineItemViewHolder.
        return 1;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object o = items.get(position);

        // A null entry fails both instanceof tests and leaves the holder's previous content in
        // place.
        if (holder instanceof LineItemViewHolder && o instanceof InvoiceLineItemRow) {
            LineItemViewHolder lineItemViewHolder = (LineItemViewHolder) holder;
            final InvoiceLineItemRow row = (InvoiceLineItemRow) o;

            if (row.hasDetails()) {
                int color = context.getResources().getColor(R.color.app_color_primary);
                lineItemViewHolder.getDescription().setTextColor(color);

                lineItemViewHolder.getDescription().setClickable(true);
                lineItemViewHolder.getDescription().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is captured final, so each tap formats that row's details afresh
                        // when the alert opens.
                        AlertDialogHelper.showAlert(context, "Invoice Item Detail", formatDescription(row.getDetails()));
                    }
                });
            } else {
                // A reused holder may carry another row's colour and tap: give back the plain ones.
                TextView quantity = (TextView) lineItemViewHolder.itemView.findViewById(R.id.line_item_quantity);
                // The quantity view is never recoloured here, so its colours serve as the default
                // to restore.
                lineItemViewHolder.getDescription().setTextColor(quantity.getTextColors());
                lineItemViewHolder.getDescription().setOnClickListener(null);
                lineItemViewHolder.getDescription().setClickable(false);
            }

            lineItemViewHolder.setDescription(row.description);
            lineItemViewHolder.setQuantity(row.quantity);
            lineItemViewHolder.setTotalNetAmount(row.totalNetAmount);
            lineItemViewHolder.setTotalCommissionAmount(row.totalCommissionAmount);


        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take the RecyclerView's layout
        // params without being added to it.
        View view = inflater.inflate(R.layout.item_invoice_line, parent, false);
        LineItemViewHolder rowHolder = new LineItemViewHolder(this, view);

        return rowHolder;
    }
}
