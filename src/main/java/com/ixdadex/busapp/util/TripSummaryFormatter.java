/*
 * Builds the plain-text trip summary in four parts: the route on the first line, the departure
 * time and bus type on the second, the ticket count, unit price and total on the third, and the
 * seat list last when one is given. When isMyanmarLocale() is true, the Myanmar names are passed
 * through the application's convertText.
 */
package com.ixdadex.busapp.util;

import android.content.Context;

import com.ixdadex.busapp.MainApplication;
import com.ixdadex.busapp.rest.models.BookableOptionRep;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The summary of the chosen trip shown above the seats and the traveller form.
 */
public class TripSummaryFormatter {

    public static String formatSummary(Context context, BookableOptionRep option, List<String> seatNumbers) {
        MainApplication app = (MainApplication) context.getApplicationContext();
        boolean isMyanmar = app.isMyanmarLocale();
        String route = isMyanmar ? app.convertText(option.routeNameMM) : option.routeNameEN;
        // The Myanmar bus type is used only when it is non-null and non-empty; otherwise the
        // English busType is shown. The route has no such fallback.
        String busType = isMyanmar && option.busTypeMM != null && !option.busTypeMM.isEmpty() ? app.convertText(option.busTypeMM) : option.busType;
        SimpleDateFormat departureFormat = new SimpleDateFormat("MMM dd, h:mm a", Locale.ENGLISH);
        DecimalFormat amountFormat = new DecimalFormat("###,###");

        // Example: 2 tickets at 18000 with a total of 36000 in mmk give "Tickets: 2 x 18,000 =
        // 36,000 MMK".
        String summary = route + "\n"
                + "Departure: " + departureFormat.format(option.scheduleRep.subRouteDepartureDateTime) + " | " + busType + "\n"
                + "Tickets: " + option.numberOfTicket + " x " + amountFormat.format(option.unitprice.amount)
                + " = " + amountFormat.format(option.totalprice.amount) + " " + option.totalprice.currency.toUpperCase();
        if (seatNumbers != null) {
            summary += "\nSeats: " + seatNumbers;
        }
        return summary;
    }
}
