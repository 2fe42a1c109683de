/*
 * Robolectric tests of the booking flow against the stub service from ServiceStubTest, covering
 * search, trip results, seat map, traveller form, payment and booking details. Helpers drive the
 * screens in order: results, then seats, then bookToPayment. Each action is followed by
 * finishTasks() so that background API calls finish before assertions read the views. Tests that
 * stop the stub start it again so the stub field stays usable.
 */
package com.ixdadex.busapp;

import static com.ixdadex.busapp.TestSupport.click;
import static com.ixdadex.busapp.TestSupport.find;
import static com.ixdadex.busapp.TestSupport.finishTasks;
import static com.ixdadex.busapp.TestSupport.next;
import static com.ixdadex.busapp.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.model.SearchRequest;
import com.ixdadex.busapp.rest.models.ReservedSeatRep;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BookTripTest extends ServiceStubTest {

    /**
     * Runs before every test, so the English labels and amount formats asserted below apply.
     */
    @Before
    public void inEnglish() {
        app.setLocale(new Locale("en"));
    }

    private static Date tomorrow() {
        Calendar c = Calendar.getInstance();
        // Keeps the current time of day; only the day advances.
        c.add(Calendar.DAY_OF_YEAR, 1);
        return c.getTime();
    }

    private TripResultsActivity results(String source, String destination, Date date, int tickets, boolean foreign) throws Exception {
        // The search parameters go on the application before the activity is built, and the intent
        // adds the names of the two places. finishTasks then lets the trip search complete so that
        // rows can be read.
        app.setSearchRequest(new SearchRequest(source, destination, date, tickets, foreign));
        Intent intent = new Intent(app, TripResultsActivity.class);
        intent.putExtra("INTENT_KEY_SOURCE_NAME", "Yangon");
        intent.putExtra("INTENT_KEY_DESTINATION_NAME", "Mandalay");
        TripResultsActivity activity = Robolectric.buildActivity(TripResultsActivity.class, intent).setup().get();
        finishTasks();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> rows(TripResultsActivity activity) {
        ListView list = find(activity, R.id.tripResultsListView);
        List<Map<String, String>> rows = new ArrayList<>();
        // The adapter is checked on every pass because the list has none until results load; in
        // that case an empty list is returned.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is a map keyed by the field names the tests read, such as "name",
            // "price_amount" and "per_ticket".
            rows.add((Map<String, String>) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private static SeatAssignmentActivity seats(TripResultsActivity results, int row) throws Exception {
        ListView list = find(results, R.id.tripResultsListView);
        // Clicking a result row starts the seat screen; next() takes that started activity, and
        // finishTasks loads its seat map.
        shadowOf(list).performItemClick(row);
        SeatAssignmentActivity seats = next(results, SeatAssignmentActivity.class);
        finishTasks();
        return seats;
    }

    private static List<Button> seatButtons(SeatAssignmentActivity activity) {
        TableLayout table = find(activity, R.id.seatsTableLayout);
        List<Button> buttons = new ArrayList<>();
        // Walks the rows top to bottom and each row left to right, casting every child to Button,
        // including the invisible gap in a row.
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                buttons.add((Button) row.getChildAt(c));
            }
        }
        return buttons;
    }

    private static Button seat(SeatAssignmentActivity activity, String seatNo) {
        for (Button b : seatButtons(activity)) {
            // Matches on the button's label, so a seat shown with a label other than its number,
            // like a held one, cannot be found here.
            if (b.getText().toString().equals(seatNo)) {
                return b;
            }
        }
        throw new AssertionError("no seat " + seatNo);
    }

    private static String tripId(String route, Date day, String time) {
        // Gives "<route>_<yyyyMMdd>_<time>"; the tests append "-<seat>" to name one seat for a
        // reservation, as with "R1", tomorrow and "0800" plus "-C1".
        return route + "_" + new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(day) + "_" + time;
    }

    /** Seats picked on screen, Continue, the traveller's name, Book: the payment screen that opens. */
    private PaymentMethodActivity bookToPayment(SeatAssignmentActivity seats, String... seatNos) throws Exception {
        // Each click toggles a seat, so naming a seat twice leaves it unselected.
        for (String seatNo : seatNos) {
            seat(seats, seatNo).performClick();
        }
        click(seats, R.id.continue_button);
        finishTasks();
        TravellerInfoActivity traveller = next(seats, TravellerInfoActivity.class);
        TestSupport.<TextView>find(traveller, R.id.traveller_name_edit_text).setText("Daw Aye Aye");
        click(traveller, R.id.book_button);
        // finishTasks after each step lets the calls the screen started finish before the next
        // screen is fetched.
        finishTasks();
        PaymentMethodActivity payment = next(traveller, PaymentMethodActivity.class);
        finishTasks();
        return payment;
    }

    @Test
    public void searchBookAndPayFromAccount() throws Exception {
        MainActivity main = TestSupport.signIn();
        click(main, R.id.searchBusTextView);
        SearchTripActivity search = next(main, SearchTripActivity.class);
        finishTasks();
        assertEquals("Yangon", text(search, R.id.sourceName));
        assertEquals("Mandalay", text(search, R.id.destinationName));
        click(search, R.id.numberOfSeats);
        // Item 1 of the ticket-count list is "2", as the items run from "1" to "9".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(search, R.id.searchButton);
        TripResultsActivity results = next(search, TripResultsActivity.class);
        finishTasks();
        assertEquals("Yangon - Mandalay", results.getTitle().toString());
        assertEquals(3, rows(results).size());

        SeatAssignmentActivity seats = seats(results, 1);
        // Two seats at 18,000 each give the 36000 MMK total checked below.
        PaymentMethodActivity payment = bookToPayment(seats, "B1", "B2");
        String summary = text(payment, R.id.bookingSummaryTextView);
        assertTrue(summary, summary.startsWith("Yangon-Mandalay\n"));
        assertTrue(summary, summary.contains("Traveller: Daw Aye Aye | Seat Numbers: ["));
        assertTrue(summary, summary.endsWith("Total: 36000 MMK"));
        // 350,000 is the balance as available() computes it: deposit plus credit limit minus used
        // amount.
        assertEquals("Pay from my account (MMK 350,000 available)", text(payment, R.id.paylater));

        click(payment, R.id.paylater);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.press(confirm, DialogInterface.BUTTON_POSITIVE);
        finishTasks();
        BookingDetailsActivity details = next(payment, BookingDetailsActivity.class);
        finishTasks();
        assertEquals(View.VISIBLE, details.findViewById(R.id.confirmationTextView).getVisibility());
        String shown = text(details, R.id.bookingDetailsTextView);
        assertTrue(shown, shown.contains("Traveller: Daw Aye Aye") && shown.endsWith("\nPaid"));
        click(details, R.id.go_main_page_button);
        next(details, MainActivity.class);
        // The balance falls by 32,400, which is 90% of the 36,000 total, not the full total.
        assertEquals(350000 - 32400, available(), 0.001);
    }

    @Test
    public void searchScreenSwapsLocationsAndTakesTheChoices() throws Exception {
        MainActivity main = TestSupport.signIn();
        click(main, R.id.searchBusTextView);
        SearchTripActivity search = next(main, SearchTripActivity.class);
        finishTasks();

        click(search, R.id.sourceBoard);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < picker.getListView().getAdapter().getCount(); i++) {
            labels.add(picker.getListView().getAdapter().getItem(i).toString());
        }
        // The labels are copied and sorted to check that the picker already lists its six places
        // alphabetically.
        List<String> sorted = new ArrayList<>(labels);
        Collections.sort(sorted);
        assertEquals(6, labels.size());
        assertEquals(sorted, labels);
        // Picking the current destination as the source swaps the two, so Mandalay becomes the
        // source and Yangon the destination.
        shadowOf(picker).clickOnItem(labels.indexOf("Mandalay"));
        assertEquals("Mandalay", text(search, R.id.sourceName));
        assertEquals("Yangon", text(search, R.id.destinationName));

        click(search, R.id.destinationBoard);
        picker = ShadowAlertDialog.getLatestAlertDialog();
        // The destination picker leaves out the current source, so it offers five places.
        assertEquals(5, picker.getListView().getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertFalse("Mandalay".equals(picker.getListView().getAdapter().getItem(i).toString()));
        }
        shadowOf(picker).clickOnItem(4);

        click(search, R.id.numberOfSeats);
        CharSequence[] seatChoices = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        assertEquals(9, seatChoices.length);
        assertEquals("9", seatChoices[8].toString());
        // The items run from "1" to "9", so item 3 is "4".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("4", text(search, R.id.numberOfSeats));

        click(search, R.id.travellerType);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Foreigner", text(search, R.id.travellerType));

        click(search, R.id.dateMonthDay);
        android.app.DatePickerDialog datePicker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 5);
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TestSupport.press(datePicker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(new SimpleDateFormat("MMM dd", Locale.ENGLISH).format(day.getTime()), text(search, R.id.dateMonthDay));

        click(search, R.id.searchButton);
        next(search, TripResultsActivity.class);
        SearchRequest request = app.getSearchRequest();
        // "2" is the id the search request holds for Mandalay, the chosen source.
        assertEquals("2", request.getSource());
        assertEquals(4, request.getTicketCount());
        assertTrue(request.isForeign());
        // Both sides use yyyyMMdd in the default time zone, so the time of day left on the picked
        // date does not matter.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(day.getTime()), new SimpleDateFormat("yyyyMMdd").format(request.getDate()));
    }

    @Test
    public void resultsAreSortedPricedAndReloadOnAnotherDate() throws Exception {
        TestSupport.signIn();
        TripResultsActivity results = results("1", "2", tomorrow(), 2, false);
        List<Map<String, String>> rows = rows(results);
        assertEquals(3, rows.size());
        // Rows come in departure order, each labelled with its time, the DateUtils day name and
        // the bus type.
        assertEquals("6:30 AM (Tomorrow) - Standard", rows.get(0).get("name"));
        assertEquals("8:00 AM (Tomorrow) - VIP", rows.get(1).get("name"));
        assertEquals("8:30 PM (Tomorrow) - VIP", rows.get(2).get("name"));
        assertEquals("Yangon-Mandalay\nBus No# YM-01", rows.get(1).get("departure_descr"));
        // 36,000 is 18,000 per ticket times the 2 tickets searched for.
        assertEquals("36,000", rows.get(1).get("price_amount"));
        assertEquals("18,000 per ticket x 2", rows.get(1).get("per_ticket"));
        assertEquals("MMK", rows.get(1).get("price_currency"));
        // The 8:30 PM departure is at hour 20, past 18, so it gets the night icon.
        assertEquals(String.valueOf(R.drawable.icon_departure_night), rows.get(2).get("departure_image"));

        // from Nay Pyi Taw the sub-route boards later than the bus leaves Yangon
        List<Map<String, String>> midway = rows(results("3", "2", tomorrow(), 1, false));
        assertEquals("Yangon-8:00 AM, Nay Pyi Taw-1:00 PM", midway.get(0).get("source_descr"));

        List<Map<String, String>> foreign = rows(results("1", "2", tomorrow(), 2, true));
        // Foreign travellers pay 30,000 per ticket on the same trip, against 18,000 for locals.
        assertEquals("30,000 per ticket x 2", foreign.get(1).get("per_ticket"));

        // Picking a date nine days ahead reloads the results; the day label is then the weekday
        // name, as the date is neither today nor tomorrow.
        click(results, R.id.dateMonthDay);
        android.app.DatePickerDialog datePicker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 9);
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TestSupport.press(datePicker, DialogInterface.BUTTON_POSITIVE);
        finishTasks();
        String weekday = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(day.getTime());
        assertEquals("6:30 AM (" + weekday + ") - Standard", rows(results).get(0).get("name"));
    }

    @Test
    public void noTripAndNoServiceShowTheirMessages() throws Exception {
        TestSupport.signIn();
        // No trips run from "5" to "4", so the status message replaces the list and the progress
        // bar is gone.
        TripResultsActivity none = results("5", "4", tomorrow(), 1, false);
        assertEquals(View.VISIBLE, none.findViewById(R.id.statusMessageLayout).getVisibility());
        assertEquals("No trip is found for this day.", text(none, R.id.statusMessage));
        assertEquals(View.GONE, none.findViewById(R.id.progressBarWrapper).getVisibility());

        // With the stub stopped the request fails, and the connection error is shown instead.
        stub.stop();
        TripResultsActivity offline = results("1", "2", tomorrow(), 1, false);
        assertEquals("Internet Connection Error", text(offline, R.id.statusMessage));
        // A new stub is started and stored, so the stub field again refers to a running service.
        stub = TestSupport.startStub();
    }

    @Test
    public void seatsToggleUpToTheTicketCountAndPendingSeatsExplainTheHold() throws Exception {
        TestSupport.signIn();
        // Seat C1 of the 8:00 AM trip is reserved through the API before the seat screen opens, so
        // it appears as held.
        ReservedSeatRep hold = new ReservedSeatRep();
        hold.subRouteId = "S11";
        hold.reservedSeatIdList = Collections.singletonList(tripId("R1", tomorrow(), "0800") + "-C1");
        retrofit2.Response<ReservedSeatRep> r = app.getApiService().reserveSeats(hold).execute();
        // The error body, if any, becomes the failure message.
        assertTrue(r.errorBody() == null ? "" : r.errorBody().string(), r.isSuccessful());

        SeatAssignmentActivity seats = seats(results("1", "2", tomorrow(), 2, false), 1);
        TableLayout table = find(seats, R.id.seatsTableLayout);
        assertEquals(8 + 1, table.getChildCount());
        TableRow first = (TableRow) table.getChildAt(0);
        assertEquals(4, first.getChildCount());
        // In the first row child 1 is an invisible gap, so A1 and A2 sit at children 0 and 2.
        assertEquals(View.INVISIBLE, first.getChildAt(1).getVisibility());
        assertEquals("A1", ((Button) first.getChildAt(0)).getText().toString());
        assertEquals("A2", ((Button) first.getChildAt(2)).getText().toString());

        Button continueButton = find(seats, R.id.continue_button);
        // Continue is enabled only when the number of selected seats equals the ticket count, 2
        // here. A1 gives 1/2 and A3 makes 2/2. B1 is ignored because two seats are already chosen,
        // A1 again drops the count to 1/2, and the closed H3 does nothing.
        seat(seats, "A1").performClick();
        assertFalse(continueButton.isEnabled());
        seat(seats, "A3").performClick();
        assertTrue(continueButton.isEnabled());
        seat(seats, "B1").performClick();
        assertEquals("Selected: 2/2", text(seats, R.id.seat_selection_info));
        seat(seats, "A1").performClick();
        assertFalse(continueButton.isEnabled());
        seat(seats, "H3").performClick(); // closed seat
        assertEquals("Selected: 1/2", text(seats, R.id.seat_selection_info));

        // Row 2, child 0 is C1, the seat held above. It shows a label instead of its number, and
        // tapping it only explains the hold without selecting it.
        Button held = (Button) ((TableRow) table.getChildAt(2)).getChildAt(0);
        assertEquals("\uD83D\uDD58", held.getText().toString());
        held.performClick();
        assertEquals("Temporarily Hold", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Selected: 1/2", text(seats, R.id.seat_selection_info));
    }

    @Test
    public void continueReservesTheSeatsUnlessTakenMeanwhile() throws Exception {
        TestSupport.signIn();
        SeatAssignmentActivity seats = seats(results("1", "2", tomorrow(), 1, false), 1);
        // D1 is selected first and then reserved by another request, so the seat is taken when
        // Continue sends the reservation.
        seat(seats, "D1").performClick();
        ReservedSeatRep other = new ReservedSeatRep();
        other.subRouteId = "S11";
        other.reservedSeatIdList = Collections.singletonList(tripId("R1", tomorrow(), "0800") + "-D1");
        assertTrue(app.getApiService().reserveSeats(other).execute().isSuccessful());
        click(seats, R.id.continue_button);
        finishTasks();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Seat Assign Error", shadowOf(refusal).getTitle().toString());
        // After the refusal, Continue is enabled again for another try.
        assertTrue(find(seats, R.id.continue_button).isEnabled());

        // D1 is still selected, so this click deselects it before E3 is picked for the one ticket.
        seat(seats, "D1").performClick();
        seat(seats, "E3").performClick();
        click(seats, R.id.continue_button);
        finishTasks();
        TravellerInfoActivity traveller = next(seats, TravellerInfoActivity.class);
        assertEquals(Collections.singletonList("E3"), traveller.getIntent().getStringArrayListExtra("INTENT_KEY_SEAT_NUMBERS"));
        // The traveller screen's summary ends with the seat list from TripSummaryFormatter.
        assertTrue(text(traveller, R.id.tripSummaryTextView).endsWith("\nSeats: [E3]"));

        click(traveller, R.id.book_button);
        // An empty name sets an error on the field and starts no activity.
        assertEquals("Please enter the traveller's name.", TestSupport.<TextView>find(traveller, R.id.traveller_name_edit_text).getError().toString());
        finishTasks();
        assertEquals(null, shadowOf(traveller).getNextStartedActivity());
    }

    @Test
    public void payingPastTheBalanceIsRefusedAndNoGivesTheButtonsBack() throws Exception {
        TestSupport.signIn("mandalay_agent", "mandalay123");
        // The second agent books one seat from "2" to "1"; its 13,500 due is above the 5,000
        // available.
        PaymentMethodActivity payment = bookToPayment(seats(results("2", "1", tomorrow(), 1, false), 0), "D2");
        assertEquals("Pay from my account (MMK 5,000 available)", text(payment, R.id.paylater));

        click(payment, R.id.paylater);
        // Opening the confirmation disables debit2; answering No enables both buttons again.
        assertFalse(payment.findViewById(R.id.debit2).isEnabled());
        TestSupport.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(payment.findViewById(R.id.paylater).isEnabled());
        assertTrue(payment.findViewById(R.id.debit2).isEnabled());

        click(payment, R.id.paylater);
        TestSupport.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        finishTasks();
        // Confirming sends the payment, which is refused; the message replaces the button text and
        // no screen opens.
        assertTrue(text(payment, R.id.paylater).startsWith("Not enough balance: MMK 13,500 is due"));
        assertTrue(payment.findViewById(R.id.paylater).isEnabled());
        assertEquals(null, shadowOf(payment).getNextStartedActivity());
    }

    @Test
    public void directDebitOpensThePaymentPortalWithAToken() throws Exception {
        TestSupport.signIn();
        PaymentMethodActivity payment = bookToPayment(seats(results("1", "6", tomorrow(), 1, false), 0), "C3");
        // With the stub stopped, the direct debit request fails, which shows "Payment Error" and
        // enables both buttons again.
        stub.stop();
        click(payment, R.id.debit2);
        finishTasks();
        assertEquals("Payment Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(payment.findViewById(R.id.paylater).isEnabled());
        assertTrue(payment.findViewById(R.id.debit2).isEnabled());
        // Restarted on port 18089, the address the portal URL is expected to use.
        stub.start(18089);
        click(payment, R.id.debit2);
        finishTasks();
        Intent portal = shadowOf(payment).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        String url = portal.getDataString();
        // The portal opens through ACTION_VIEW, with a 32-digit hex token as the only query
        // parameter.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:18089/payment/reviewbooking\\?token=[0-9a-f]{32}"));
        // The first invoice the service lists for agent "101" names the booking just made.
        com.ixdadex.busapp.rest.models.InvoiceRep invoice = app.getApiService().getInvoices("101", null, 0, 1).execute().body().invoiceRepList.get(0);
        assertEquals(app.getBookingInfo().id, invoice.bookingIdList.get(0));
    }

    @Test
    public void backAndUpOnThePaymentScreenAskBeforeLeaving() throws Exception {
        TestSupport.signIn();
        PaymentMethodActivity payment = bookToPayment(seats(results("1", "4", tomorrow(), 1, false), 0), "C4");
        // Back only asks; the screen stays open until the dialog is answered, and No keeps it
        // open.
        payment.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Dismiss the current selection?", shadowOf(ask).getTitle().toString());
        assertFalse(payment.isFinishing());
        TestSupport.press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(payment.isFinishing());

        // The home (up) menu item asks the same question, and Yes finishes the activity.
        shadowOf(payment).clickMenuItem(android.R.id.home);
        TestSupport.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(payment.isFinishing());
    }

    private double available() throws Exception {
        com.ixdadex.busapp.rest.models.AgentRep agent = app.getApiService().getAgent("101").execute().body();
        // Available balance is deposit plus credit limit minus used amount; the first test expects
        // 350,000 for agent "101" before paying.
        return agent.depositAmount.amount + agent.creditLimit.amount - agent.usedAmount.amount;
    }
}
