/*
 * Drives the booking list screens against the stubbed service: my bookings with paging, sorting,
 * opening and spreadsheet export, then outstanding bookings with their due and available amounts,
 * their filters by booking or departure date, and settlement through a payment portal. Each test
 * signs in through TestSupport, opens a screen, runs pending background work with finishTasks,
 * then reads both the adapter items and the laid-out rows. Both list screens use the same
 * RecyclerView id, so the items, row and rowText helpers serve either of them. Expected counts and
 * amounts come from the stub's fixed data.
 */
package com.ixdadex.busapp;

import static com.ixdadex.busapp.TestSupport.click;
import static com.ixdadex.busapp.TestSupport.find;
import static com.ixdadex.busapp.TestSupport.finishTasks;
import static com.ixdadex.busapp.TestSupport.next;
import static com.ixdadex.busapp.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.widgets.LoadMoreMarker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;

/** My bookings, outstanding bookings, settlement and export. A tall screen lays out every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class BookingListsTest extends ServiceStubTest {
    /**
     * Row and header dates are formatted as month and day in English. Each expectation is built
     * from the same Date with this format rather than hard-coded, so it holds on any run date.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("MMM dd", Locale.ENGLISH);

    @Before
    public void inEnglish() {
        // Rows are checked against English labels such as "Seat Number" and "Ref#", so each test
        // switches the app to English before any screen is built.
        app.setLocale(new Locale("en"));
    }

    /**
     * The cast assumes BookingAdapter. The returned list holds BookingInfoRep entries and, while
     * more pages exist, a trailing LoadMoreMarker, so callers cast per index.
     */
    private static List<?> items(Activity activity) {
        RecyclerView list = find(activity, R.id.myBookingListView);
        return ((com.ixdadex.busapp.widgets.BookingAdapter) list.getAdapter()).getItems();
    }

    /**
     * Position is an adapter index. findViewHolderForAdapterPosition returns null for a row that
     * is not laid out, and the call would then throw here.
     */
    private static View row(Activity activity, int position) {
        RecyclerView list = find(activity, R.id.myBookingListView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(Activity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    /**
     * DatePickerDialog months are zero-based like Calendar.MONTH, so the calendar fields pass
     * straight through. Pressing the positive button delivers the date to the screen that opened
     * the picker.
     */
    private static void pickDate(Calendar date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        TestSupport.press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Export is triggered from the options menu and must start a share intent with the given
     * subject. The spreadsheet is then opened with jxl from the file path of the EXTRA_STREAM Uri.
     */
    private static Workbook exported(Activity activity, String subject) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_export);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(subject, share.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        return Workbook.getWorkbook(new File(file.getPath()));
    }

    @Test
    public void myBookingsPageSortOpenAndExport() throws Exception {
        MainActivity main = TestSupport.signIn();
        click(main, R.id.bookings);
        MyBookingsActivity bookings = next(main, MyBookingsActivity.class);
        finishTasks();
        // The first page holds 10 bookings plus the load-more marker at index 10, giving 11 items.
        assertEquals(11, items(bookings).size());
        assertTrue(items(bookings).get(10) instanceof LoadMoreMarker);
        BookingInfoRep latest = (BookingInfoRep) items(bookings).get(0);
        assertEquals("1012", latest.id);
        Date departure = latest.tripRep.scheduleRep.subRouteDepartureDateTime;
        assertEquals(day.format(departure) + " | Yangon-Mandalay", rowText(bookings, 0, R.id.booking_info_line1));
        assertEquals("Ref# " + latest.bookingReferenceNumber, rowText(bookings, 0, R.id.booking_info_line2));
        assertEquals("8:30 PM", rowText(bookings, 0, R.id.booking_info_line3));
        // Only the prefix is compared, so whatever follows "Booked on " is not checked.
        assertTrue(rowText(bookings, 0, R.id.booking_info_line4).startsWith("Seat Number: F3 | Net Amount: 16200 MMK\nBooked on "));
        assertEquals("Note: n/a", rowText(bookings, 0, R.id.booking_info_note));
        assertEquals(latest.primaryTraveller.name, rowText(bookings, 0, R.id.booking_traveller));

        // Clicking the marker row fetches the next page. The list then holds 18 entries, and the
        // export below has exactly 18 data rows under its header, so the marker is gone and every
        // entry is a booking.
        row(bookings, 10).performClick();
        finishTasks();
        assertEquals(18, items(bookings).size());
        assertEquals("1001", ((BookingInfoRep) items(bookings).get(11)).id);

        // The subject carries the date of the test run as yyyy-MM-dd, so the export and this
        // expectation are assumed to fall on the same day.
        Workbook workbook = exported(bookings, "Lumbini Bus Agent - Bookings Exported on "
                + new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()));
        Sheet sheet = workbook.getSheet(0);
        // There is one header row plus one row per loaded booking. Column 0 holds the reference
        // number and column 4 the seat.
        assertEquals(1 + 18, sheet.getRows());
        assertEquals(latest.bookingReferenceNumber, sheet.getCell(0, 1).getContents());
        assertEquals("F3", sheet.getCell(4, 1).getContents());

        shadowOf(bookings).clickMenuItem(R.id.action_sort);
        assertEquals(Arrays.asList("By Departure Date", "By Booking Date"),
                Arrays.asList((Object[]) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).stream().map(Object::toString).collect(java.util.stream.Collectors.toList()));
        // Choosing "By Departure Date" reloads from the first page, so the count drops back to 11
        // with the marker again at index 10.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        finishTasks();
        assertEquals(11, items(bookings).size());
        Date previous = null;
        // Only the first ten items are bookings. Each departure must not be after the previous
        // one, so the order is newest first, with equal times allowed.
        for (Object item : items(bookings).subList(0, 10)) {
            Date next = ((BookingInfoRep) item).tripRep.scheduleRep.departureDateTime;
            assertTrue(previous == null || !next.after(previous));
            previous = next;
        }

        // Opening a row passes its id in the BOOKING_ID extra. The go-to-main-page button stays
        // hidden when details are reached from this list.
        row(bookings, 3).performClick();
        BookingDetailsActivity details = next(bookings, BookingDetailsActivity.class);
        finishTasks();
        BookingInfoRep shown = (BookingInfoRep) items(bookings).get(3);
        assertEquals(shown.id, details.getIntent().getStringExtra("BOOKING_ID"));
        assertTrue(text(details, R.id.bookingDetailsTextView).startsWith("Ref# " + shown.bookingReferenceNumber + "\n"));
        assertEquals(View.GONE, details.findViewById(R.id.go_main_page_button).getVisibility());
    }

    @Test
    public void outstandingBookingsOfTodayPageAndExport() throws Exception {
        MainActivity main = TestSupport.signIn();
        click(main, R.id.settleInvoice);
        OutstandingBookingsActivity outstanding = next(main, OutstandingBookingsActivity.class);
        finishTasks();
        // The header counts all 12 outstanding bookings even though only the first page of 11
        // items is loaded. It also names the filter kind and today's day.
        String header = "12 Outstanding | Booking Date By " + day.format(new Date());
        assertEquals(header, text(outstanding, R.id.infoMessageTextView));
        assertEquals("Due: 194,400", text(outstanding, R.id.outstanding_amount_text));
        assertEquals("You have 350,000 available.", text(outstanding, R.id.available_amount_text));
        assertEquals(11, items(outstanding).size());

        // Loading the next page gives 12 items, the 12 bookings with no marker. The export then
        // has 13 rows, header plus 12, so rows minus 12 is 1. Its subject reuses the header text.
        row(outstanding, 10).performClick();
        finishTasks();
        assertEquals(12, items(outstanding).size());
        assertEquals(1, exported(outstanding, "Lumbini Bus Agent - " + header).getSheet(0).getRows() - 12);

        row(outstanding, 0).performClick();
        BookingDetailsActivity details = next(outstanding, BookingDetailsActivity.class);
        assertEquals(((BookingInfoRep) items(outstanding).get(0)).id, details.getIntent().getStringExtra("BOOKING_ID"));
    }

    @Test
    public void outstandingByAnotherDateOrDayWithNone() throws Exception {
        TestSupport.signIn();
        // The outstanding screen is built directly after sign-in rather than through the main
        // menu.
        OutstandingBookingsActivity outstanding = org.robolectric.Robolectric.buildActivity(OutstandingBookingsActivity.class).setup().get();
        finishTasks();

        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DAY_OF_YEAR, 2);
        // Tapping the header opens the list of filter kinds. The wanted entry is found by its
        // label, so its position in the dialog does not matter.
        click(outstanding, R.id.infoMessageTextView);
        CharSequence[] kinds = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(kinds).indexOf("Departure Date"));
        pickDate(inTwoDays);
        finishTasks();
        // The departure-date filter two days ahead gives 6 outstanding bookings and 6 items, so
        // all of them fit on one page with no marker.
        assertEquals("6 Outstanding | Departure Date By " + day.format(inTwoDays.getTime()), text(outstanding, R.id.infoMessageTextView));
        assertEquals(6, items(outstanding).size());

        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.DAY_OF_YEAR, -7);
        click(outstanding, R.id.infoMessageTextView);
        kinds = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(kinds).indexOf("Booking Date"));
        pickDate(lastWeek);
        finishTasks();
        // A booking date without outstanding bookings replaces the header with a message showing
        // the available balance, and hides the balance panel.
        assertEquals("No outstanding bookings. \nAvail(MMK): 350,000", text(outstanding, R.id.infoMessageTextView));
        assertEquals(View.GONE, outstanding.findViewById(R.id.balanceInfoWrapper).getVisibility());
    }

    @Test
    public void settleInvoicesAllOfTheDaysOutstandingBookings() throws Exception {
        TestSupport.signIn();
        OutstandingBookingsActivity outstanding = org.robolectric.Robolectric.buildActivity(OutstandingBookingsActivity.class).setup().get();
        finishTasks();
        // Pay now opens settlement with the day's total due, the same 194,400 shown on the
        // outstanding screen.
        click(outstanding, R.id.pay_now_button);
        PaymentMethodSettlementActivity settle = next(outstanding, PaymentMethodSettlementActivity.class);
        assertEquals("To settle, pay amount: MMK 194,400", text(settle, R.id.paymentInfoMessage));

        // The debit2 option opens the portal in a browser through ACTION_VIEW. The URL carries the
        // booking count, 12, and a 32-character lowercase hex token.
        click(settle, R.id.debit2);
        finishTasks();
        Intent portal = shadowOf(settle).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertTrue(portal.getDataString(), portal.getDataString().matches(
                "http://127\\.0\\.0\\.1:18089/payment/reviewsettlement\\?num-bookings=12&token=[0-9a-f]{32}"));
        // The first invoice returned for "101" is read back from the stub. It covers all 12
        // bookings with one item each, and its net total is the due amount plus 500.
        InvoiceRep invoice = app.getApiService().getInvoices("101", null, 0, 1).execute().body().invoiceRepList.get(0);
        assertEquals(12, invoice.bookingIdList.size());
        assertEquals(12, invoice.invoiceItemRepList.size());
        assertEquals(194400 + 500, invoice.totalNetAmount.amount, 0.001);
    }
}
