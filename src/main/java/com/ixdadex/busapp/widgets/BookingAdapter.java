/*
 * Feeds a RecyclerView a list of BookingInfoRep rows that may end in a load-more or a progress
 * marker row. Paging runs addLoadMore, then showProgress while a fetch runs, then mergeBookings,
 * which strips the markers and appends unseen ids, or removeMarkers. View types 1 to 3 tie each
 * item kind to its layout and holder, and every holder reports taps through the shared
 * clickListener.
 */
package com.ixdadex.busapp.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdadex.busapp.MainApplication;
import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.TicketRep;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class BookingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The English locale keeps month names and AM/PM fixed; dayFormat and timeFormat split the
     * departure time, and dateTimeFormat shows when the booking was made.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("MMM dd", Locale.ENGLISH);

    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM dd, h:mm a", Locale.ENGLISH);

    private final DateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

    /**
     * The constructor replaces this with an ArrayList, which the mutating methods rely on because
     * the empty list is immutable.
     */
    private List<Object> items = Collections.emptyList();

    /**
     * Each marker is a single reused instance, so List.remove(Object) finds it by identity.
     */
    private LoadMoreMarker loadMoreMarker = new LoadMoreMarker(this);

    private ProgressMarker progressMarker = new ProgressMarker(this);

    private final LayoutInflater inflater;

    /**
     * Package-private because BookingViewHolder reads context for its font and the holders read
     * clickListener on every tap.
     */
    Context context;

    ItemClickListener clickListener;

    private MainApplication application;

    /**
     * Copies the bookings into a new list, so the caller's list is not shared; items must not be
     * null. Stable ids are turned on here because RecyclerView refuses the change once observers
     * are registered.
     */
    public BookingAdapter(MainApplication application, Context context, List<BookingInfoRep> items) {
        this.context = context;
        this.application = application;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        this.items.addAll(items);

        setHasStableIds(true);
    }

    /**
     * Returns the live backing list including markers, so click positions index it directly; edits
     * without a notify call leave the view out of step.
     */
    public List<?> getItems() {
        return items;
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setBookings(List<BookingInfoRep> bookings) {
        items.clear();
        items.addAll(bookings);
        notifyDataSetChanged();
    }

    public void addLoadMore() {
        items.add(loadMoreMarker);
        notifyDataSetChanged();
    }

    /**
     * The markers come out first so new bookings follow the existing ones, and the caller adds
     * load-more back if more pages remain. Only ids already listed are skipped: with 10 and 11
     * present, merging 11 and 12 appends just 12, while an id repeated within bookings itself is
     * added each time.
     */
    public void mergeBookings(List<BookingInfoRep> bookings) {
        items.remove(loadMoreMarker);
        items.remove(progressMarker);

        Set<String> existingIds = new HashSet<>();
        for (Object item: items){
            if (item instanceof BookingInfoRep){
                BookingInfoRep booking = (BookingInfoRep)item;
                existingIds.add(booking.id);
            }
        }

        for (BookingInfoRep item: bookings){
            if (!existingIds.contains(item.id)){
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Swaps load-more for progress; when no load-more row is present, the progress row is simply
     * appended.
     */
    public void showProgress() {
        items.remove(loadMoreMarker);
        items.add(progressMarker);
        notifyDataSetChanged();
    }

    public void removeMarkers() {
        items.remove(loadMoreMarker);
        items.remove(progressMarker);
        notifyDataSetChanged();
    }

    /**
     * Counts booking rows only, so three bookings plus a load-more marker give getItemCount 4 but
     * 3 here.
     */
    public int getBookingCount() {
        int count = 0;
        for (Object item: items){
            if (item instanceof BookingInfoRep){
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Booking ids must parse as a long or NumberFormatException is thrown; markers give their
     * fixed itemId, 1 for load-more and 2 for progress, and anything else gives 0.
     */
    @Override
    public long getItemId(int position) {
        Object item = items.get(position);
        return  item instanceof BookingInfoRep ? Long.parseLong(((BookingInfoRep) item).id)
                : item instanceof LoadMoreMarker ? ((LoadMoreMarker) item).itemId
                : item instanceof ProgressMarker ? ((ProgressMarker) item).itemId
                : 0;
    }

    /**
     * Anything other than the three known kinds gets the default type 0, which
     * onCreateViewHolder's last branch handles.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        return  item instanceof BookingInfoRep ? 1
                : item instanceof LoadMoreMarker ? 2
                : item instanceof ProgressMarker ? 3 : super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Object item = items.get(position);
        if (viewHolder instanceof BookingViewHolder && item instanceof BookingInfoRep){
            BookingViewHolder itemViewHolder = (BookingViewHolder) viewHolder;
            BookingInfoRep bookingInfo = (BookingInfoRep)item;
            boolean isMyanmar = application.isMyanmarLocale();
            String source = "N/A", destination = "N/A", seatNo = "Seat Number: N/A";
            // subRouteRep itself must be non-null; only source and destination are checked, and
            // N/A is kept when either is missing. In the Myanmar locale the MM name goes through
            // application.convertText.
            if (bookingInfo.subRouteRep.source != null && bookingInfo.subRouteRep.destination != null) {
                source = isMyanmar ? application.convertText(bookingInfo.subRouteRep.source.nameMM) : bookingInfo.subRouteRep.source.nameEN ;
                destination = isMyanmar ? application.convertText(bookingInfo.subRouteRep.destination.nameMM) : bookingInfo.subRouteRep.destination.nameEN;
            }
            // tripRep.scheduleRep, bookingDate and totalNetAmount are used unchecked; the int cast
            // on the amount drops any fractional part.
            String day = dayFormat.format(bookingInfo.tripRep.scheduleRep.subRouteDepartureDateTime);
            String time = timeFormat.format(bookingInfo.tripRep.scheduleRep.subRouteDepartureDateTime);
            String bookingDate = dateTimeFormat.format(bookingInfo.bookingDate);
            String amount = (int)bookingInfo.totalNetAmount.amount + " MMK";
            // Tickets A1 and B2 give Seat Number: A1, B2; a null list keeps the N/A text, but an
            // empty list leaves Seat Number: with nothing after it.
            if (bookingInfo.ticketRepList != null){
                StringBuilder seatList = new StringBuilder();
                for (TicketRep ticket: bookingInfo.ticketRepList) {
                    if (seatList.length() != 0)
                        seatList.append(", ");
                    seatList.append(ticket.seatTemplate.seatNo);
                }
                seatNo = "Seat Number: " + seatList.toString();
            }
            String line1 = day + " | " + source + "-" + destination;
            String line2 = "Ref# " + bookingInfo.bookingReferenceNumber;
            String line4 = seatNo + " | Net Amount: " + amount + "\nBooked on " + bookingDate;
            String noteText = bookingInfo.specialRequest != null && !bookingInfo.specialRequest.isEmpty() ? "Note: " + bookingInfo.specialRequest : "Note: n/a";
            itemViewHolder.setLine1(line1);
            itemViewHolder.setLine2(line2);
            itemViewHolder.setLine3(time);
            itemViewHolder.setLine4(line4);
            itemViewHolder.setNote(noteText);
            // Every setter runs on each bind, and a missing traveller sets an empty name, so a
            // recycled view never keeps a previous booking's text.
            itemViewHolder.setTraveller(bookingInfo.primaryTraveller != null && bookingInfo.primaryTraveller.name != null ? bookingInfo.primaryTraveller.name : "");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_booking_info, parent, false);
            viewHolder = new BookingViewHolder(this, view);
        } else if (viewType == 2){
            View view = inflater.inflate(R.layout.item_load_more, parent, false);
            viewHolder = new LoadMoreViewHolder(this, view);
        } else if (viewType == 3){
            View view = inflater.inflate(R.layout.item_progress, parent, false);
            viewHolder = new ProgressViewHolder(this, view);
        } else {
            View view = inflater.inflate(R.layout.item_booking_info, parent, false);
            viewHolder = new LoadMoreViewHolder(this, view);
        }
        return viewHolder;
    }
}
