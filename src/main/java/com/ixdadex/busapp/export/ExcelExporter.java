/*
 * Creates a workbook file at the top of external storage, writes a header row and then one row per
 * booking in list order, and writes the workbook. A finally block closes it. jxl's WriteException
 * is wrapped in IOException so callers handle one exception type, and the returned File points at
 * the written sheet.
 */
package com.ixdadex.busapp.export;

import android.os.Environment;

import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.TicketRep;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Writes bookings to an Excel (.xls) sheet in external storage, one row each under a header row.
 */
public class ExcelExporter {

    /**
     * The column order here must match the cell indexes used for each booking row below.
     */
    private static final String[] HEADERS = {"Ref#", "Departure", "From", "To", "Seats", "Traveller", "Net Amount (MMK)", "Booked on", "Note"};

    public static File export(List<BookingInfoRep> bookings, String fileName) throws IOException {
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        try {
            WritableSheet sheet = workbook.createSheet("Bookings", 0);
            for (int c = 0; c < HEADERS.length; c++) {
                sheet.addCell(new Label(c, 0, HEADERS[c]));
            }
            // Row 0 holds the headers, so the first booking goes to row 1 and the tenth to row 10.
            int row = 1;
            for (BookingInfoRep booking : bookings) {
                StringBuilder seats = new StringBuilder();
                // A booking without tickets gets an empty Seats cell; otherwise seats read like
                // "A1, A2".
                if (booking.ticketRepList != null) {
                    for (TicketRep ticket : booking.ticketRepList) {
                        seats.append(seats.length() > 0 ? ", " : "").append(ticket.seatTemplate.seatNo);
                    }
                }
                sheet.addCell(new Label(0, row, booking.bookingReferenceNumber));
                sheet.addCell(new Label(1, row, dateTimeFormat.format(booking.tripRep.scheduleRep.subRouteDepartureDateTime)));
                // A missing source or destination shows "N/A", and a missing traveller or special
                // request leaves an empty cell. The departure, booking date and net amount have no
                // null checks, so every booking must carry them.
                sheet.addCell(new Label(2, row, booking.subRouteRep.source != null ? booking.subRouteRep.source.nameEN : "N/A"));
                sheet.addCell(new Label(3, row, booking.subRouteRep.destination != null ? booking.subRouteRep.destination.nameEN : "N/A"));
                sheet.addCell(new Label(4, row, seats.toString()));
                sheet.addCell(new Label(5, row, booking.primaryTraveller != null ? booking.primaryTraveller.name : ""));
                // This is a numeric cell, so the amount stays summable in the spreadsheet rather
                // than being text.
                sheet.addCell(new Number(6, row, booking.totalNetAmount.amount));
                sheet.addCell(new Label(7, row, dateTimeFormat.format(booking.bookingDate)));
                sheet.addCell(new Label(8, row, booking.specialRequest != null ? booking.specialRequest : ""));
                row++;
            }
            workbook.write();
        } catch (WriteException e) {
            throw new IOException(e);
        } finally {
            try {
                workbook.close();
            } catch (WriteException e) {
                throw new IOException(e);
            }
        }
        return file;
    }
}
