/*
 * Lists invoices in a RecyclerView that may end in a load-more or progress row, paged through
 * addLoadMore, showProgress and mergeInvoices. Paid invoices show their payment date and
 * transaction id in the success color, and others show only their status in the warning color.
 * Amounts are grouped by thousands and labelled MMK.
 */
package com.ixdadex.busapp.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdadex.busapp.MainApplication;
import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.models.InvoiceRep;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Same list scheme as BookingAdapter: InvoiceRep rows are keyed by invoiceId, followed by an
 * InvoiceLoadMoreMarker or an InvoiceProgressMarker row.
 */
public class InvoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * No locale is given, so month names and AM/PM follow the device's default locale;
     * amountFormat prints no fraction digits and groups thousands, so 1234567 becomes 1,234,567.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");
    private final DateFormat timeFormat = new SimpleDateFormat("h:mm a");
    private final DecimalFormat amountFormat = new DecimalFormat("###,###");

    private final LayoutInflater inflater;

    /**
     * The constructor replaces this with an ArrayList, which the mutating methods rely on.
     */
    private List<Object> items = Collections.emptyList();

    /**
     * Single marker instances, removed by identity.
     */
    private InvoiceLoadMoreMarker loadMoreMarker = new InvoiceLoadMoreMarker(this);

    private InvoiceProgressMarker progressMarker = new InvoiceProgressMarker(this);

    private Context context;

    /**
     * Package-private so the invoice view holders can read it on each tap.
     */
    OnItemClickListener clickListener;

    private MainApplication application;

    /**
     * Copies the invoices into a new list; stable ids are turned on before any observer attaches,
     * as RecyclerView requires.
     */
    public InvoiceAdapter(MainApplication application, Context context, List<InvoiceRep> items) {
        this.context = context;
        this.application = application;
        inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        this.items.addAll(items);
        setHasStableIds(true);
    }

    /**
     * Removes invoices and markers alike.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The markers go first so new rows follow the existing ones. Only invoiceIds already present
     * are skipped: with 5 and 6 listed, merging 6 and 7 adds only 7, while an id repeated within
     * invoices itself is added each time. The caller adds load-more back if more pages remain.
     */
    public void mergeInvoices(List<InvoiceRep> invoices) {
        items.remove(loadMoreMarker);
        items.remove(progressMarker);

        Set<String> existingIds = new HashSet<>();
        for (Object item : items) {
            if (item instanceof InvoiceRep) {
                InvoiceRep invoice = (InvoiceRep) item;
                existingIds.add(invoice.invoiceId);
            }
        }

        for (InvoiceRep item : invoices) {
            if (!existingIds.contains(item.invoiceId)) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list including markers, which click positions index into.
     */
    public List<?> getItems() {
        return items;
    }

    /**
     * Returns a new list of the invoice rows only, in display order, so changes to it don't reach
     * the adapter.
     */
    public List<InvoiceRep> getInvoices() {
        List<InvoiceRep> list = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof InvoiceRep) {
                list.add((InvoiceRep) item);
            }
        }
        return list;
    }

    public void addLoadMore() {
        items.add(loadMoreMarker);
        notifyDataSetChanged();
    }

    /**
     * Removes the load-more row if there is one and appends the progress row.
     */
    public void showProgress() {
        items.remove(loadMoreMarker);
        items.add(progressMarker);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        Object item = items.get(position);
        // invoiceId must parse as long, or this throws. Markers use their itemId, and any other
        // item gives 0.
        return item instanceof InvoiceRep ? Long.parseLong(((InvoiceRep) item).invoiceId)
                : item instanceof InvoiceLoadMoreMarker ? ((InvoiceLoadMoreMarker) item).itemId
                : item instanceof InvoiceProgressMarker ? ((InvoiceProgressMarker) item).itemId
                : 0;
    }

    /**
     * 1 is an invoice, 2 load-more and 3 progress; anything else gets the default type 0.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        return item instanceof InvoiceRep ? 1
                : item instanceof InvoiceLoadMoreMarker ? 2
                : item instanceof InvoiceProgressMarker ? 3 : super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Object item = items.get(position);
        if (viewHolder instanceof InvoiceViewHolder && item instanceof InvoiceRep) {
            InvoiceViewHolder itemViewHolder = (InvoiceViewHolder) viewHolder;
            InvoiceRep invoice = (InvoiceRep) item;
            itemViewHolder.setTitle("Ref#" + invoice.invoiceRefNumber);
            // The comparison ignores case, and a null status falls into the unpaid branch; both
            // branches set every line, so a recycled row never keeps a previous invoice's text.
            if ("PAID".equalsIgnoreCase(invoice.invoiceStatus)) {
                itemViewHolder.setStatus(invoice.invoiceStatus, R.color.app_color_text_success);
                itemViewHolder.setDescriptionLine1(" on " + dateFormat.format(invoice.paidDateInString));
                itemViewHolder.setDescriptionLine2("Transaction ID: " + (invoice.paymentReference != null ? invoice.paymentReference : "N/A"));
            } else {
                itemViewHolder.setStatus(invoice.invoiceStatus, R.color.app_color_text_warning);
                itemViewHolder.setDescriptionLine1("");
                itemViewHolder.setDescriptionLine2("");
            }
            // totalNetAmount must be present.
            itemViewHolder.setAmount(amountFormat.format(invoice.totalNetAmount.amount));
            itemViewHolder.setCurrency("MMK");
        }
    }

    /**
     * Type 1 uses item_invoice with InvoiceViewHolder, 2 uses item_load_more with
     * LoadMoreInvoiceViewHolder and 3 uses item_progress with InvoiceProgressViewHolder; other
     * types get LoadMoreInvoiceViewHolder on item_invoice.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_invoice, parent, false);
            viewHolder = new InvoiceViewHolder(this, view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_load_more, parent, false);
            viewHolder = new LoadMoreInvoiceViewHolder(this, view);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.item_progress, parent, false);
            viewHolder = new InvoiceProgressViewHolder(this, view);
        } else {
            View view = inflater.inflate(R.layout.item_invoice, parent, false);
            viewHolder = new LoadMoreInvoiceViewHolder(this, view);
        }
        return viewHolder;
    }
}
