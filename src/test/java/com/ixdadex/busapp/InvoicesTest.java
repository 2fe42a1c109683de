/*
 * Exercises the invoice screens against the stubbed service in the app's default locale: the paged
 * invoice list and its date filter, invoice details with line items and an item detail dialog,
 * recording a payment, and the payment web view. WebView is shadowed by PostRecordingWebView, so
 * no page loads. The web view test reads the URL and form bytes it captured, then calls the
 * WebViewClient callbacks by hand and advances the main looper clock to reach delayed navigation.
 * The list tests rely on the tall-screen qualifier so every row they read has a view holder.
 */
package com.ixdadex.busapp;

import static com.ixdadex.busapp.TestSupport.click;
import static com.ixdadex.busapp.TestSupport.find;
import static com.ixdadex.busapp.TestSupport.finishTasks;
import static com.ixdadex.busapp.TestSupport.next;
import static com.ixdadex.busapp.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.util.FontConverter;
import com.ixdadex.busapp.widgets.InvoiceAdapter;
import com.ixdadex.busapp.widgets.InvoiceLoadMoreMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** Invoices, invoice details, payment info and the payment web view, in the app's default (Myanmar) locale. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp", shadows = InvoicesTest.PostRecordingWebView.class)
public class InvoicesTest extends ServiceStubTest {

    /** Robolectric's WebView loads no page; this one records what is posted to it. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Both fields are static, so they outlive each test and are only overwritten by the next
         * post. The web view test reads them right after building its activity.
         */
        static String url;
        static byte[] postData;

        /**
         * Overrides the shadow's postUrl so that a call records its arguments and loads nothing.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostRecordingWebView.url = url;
            PostRecordingWebView.postData = postData;
        }
    }

    /**
     * Items are InvoiceRep entries plus, while more pages exist, a trailing InvoiceLoadMoreMarker.
     */
    private static List<?> items(InvoicesActivity activity) {
        return ((InvoiceAdapter) TestSupport.<RecyclerView>find(activity, R.id.invoicesRecyclerView).getAdapter()).getItems();
    }

    /**
     * Takes the RecyclerView id as a parameter because it serves both the invoice list and the
     * line item list. A row that is not laid out yields null and throws.
     */
    private static String rowText(Activity activity, int list, int position, int id) {
        RecyclerView recycler = find(activity, list);
        return ((TextView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void invoicesPageAndFilterByDate() throws Exception {
        MainActivity main = TestSupport.signIn();
        click(main, R.id.invoices);
        InvoicesActivity invoices = next(main, InvoicesActivity.class);
        finishTasks();
        // The first page holds five invoices, newest first from INV-5006, and the marker at index
        // 5.
        assertEquals(6, items(invoices).size());
        assertTrue(items(invoices).get(5) instanceof InvoiceLoadMoreMarker);
        InvoiceRep paid = (InvoiceRep) items(invoices).get(0);
        assertEquals("Ref#INV-5006", rowText(invoices, R.id.invoicesRecyclerView, 0, R.id.invoice_title));
        assertEquals("PAID", rowText(invoices, R.id.invoicesRecyclerView, 0, R.id.invoice_status));
        // The expectation is built with the same pattern in the default locale, so month names
        // match whatever the screen shows in that locale.
        assertEquals(" on " + new SimpleDateFormat("MMM dd").format(paid.paidDateInString), rowText(invoices, R.id.invoicesRecyclerView, 0, R.id.invoice_description_line1));
        assertEquals("Transaction ID: CB-20261215-5123", rowText(invoices, R.id.invoicesRecyclerView, 0, R.id.invoice_description_line2));
        // DecimalFormat in the default locale produces the expected grouping, so no separator
        // character is hard-coded.
        assertEquals(new DecimalFormat("###,###").format(10400), rowText(invoices, R.id.invoicesRecyclerView, 0, R.id.invoice_amount));

        // Loading more replaces the marker with one last invoice, 5001. That leaves six items and
        // no marker, so the list is complete.
        TestSupport.<RecyclerView>find(invoices, R.id.invoicesRecyclerView).findViewHolderForAdapterPosition(5).itemView.performClick();
        finishTasks();
        assertEquals(6, items(invoices).size());
        assertEquals("5001", ((InvoiceRep) items(invoices).get(5)).invoiceId);

        MenuItem dateItem = TestSupport.<Toolbar>find(invoices, R.id.app_bar).getMenu().findItem(R.id.action_change_date);
        // The date item lives in the toolbar menu. It is fetched there and handed to
        // onOptionsItemSelected directly, and later assertions read its title.
        invoices.onOptionsItemSelected(dateItem);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        TestSupport.press(picker, DialogInterface.BUTTON_POSITIVE);
        finishTasks();
        // A chosen date becomes the item's title and narrows the list to 2 items.
        assertEquals(new SimpleDateFormat("MMM dd").format(yesterday.getTime()), dateItem.getTitle().toString());
        assertEquals(2, items(invoices).size());

        // Cancelling the picker clears the filter. The title returns to "Select Date" and the full
        // six items come back.
        invoices.onOptionsItemSelected(dateItem);
        TestSupport.press((DatePickerDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        finishTasks();
        assertEquals("Select Date", dateItem.getTitle().toString());
        assertEquals(6, items(invoices).size());
        // Unpaid invoices show an empty transaction line instead of a transaction id.
        for (int row = 3; row < 5; row++) {
            assertEquals("UNPAID", rowText(invoices, R.id.invoicesRecyclerView, row, R.id.invoice_status));
            assertEquals("", rowText(invoices, R.id.invoicesRecyclerView, row, R.id.invoice_description_line2));
        }
    }

    @Test
    public void invoiceDetailsShowTheLinesAndTheirDetail() throws Exception {
        TestSupport.signIn();
        InvoicesActivity invoices = Robolectric.buildActivity(InvoicesActivity.class).setup().get();
        finishTasks();
        TestSupport.<RecyclerView>find(invoices, R.id.invoicesRecyclerView).findViewHolderForAdapterPosition(2).itemView.performClick();
        InvoiceDetailsActivity details = next(invoices, InvoiceDetailsActivity.class);
        assertEquals("Invoice # INV-5004", text(details, R.id.invoice_number));
        assertTrue(text(details, R.id.invoice_status).startsWith("Paid on "));
        assertEquals("Payment Ref: CB-20261214-0932", text(details, R.id.invoice_payment_reference));
        RecyclerView lines = find(details, R.id.invoiceLineItemListView);
        // There are four rows. The invoice's first item appears at position 1, followed by the
        // bank fees line at 2 and the total at 3.
        assertEquals(4, lines.getAdapter().getItemCount());
        String reference = app.getInvoice().invoiceItemRepList.get(0).itemDescription.split(",")[0];
        // The description is the first comma-separated field of the item description, followed by
        // ", E1". The total of 14,000 is the 13,500 net plus the 500 bank fee, without the 1,500
        // commission.
        assertEquals(reference + ", E1", rowText(details, R.id.invoiceLineItemListView, 1, R.id.line_item_description));
        assertEquals("1", rowText(details, R.id.invoiceLineItemListView, 1, R.id.line_item_quantity));
        DecimalFormat amount = new DecimalFormat("###,###");
        assertEquals(amount.format(13500), rowText(details, R.id.invoiceLineItemListView, 1, R.id.line_item_total_net_amt));
        assertEquals(amount.format(1500), rowText(details, R.id.invoiceLineItemListView, 1, R.id.line_item_total_commission_amt));
        assertEquals("Bank Fees", rowText(details, R.id.invoiceLineItemListView, 2, R.id.line_item_description));
        assertEquals(amount.format(500), rowText(details, R.id.invoiceLineItemListView, 2, R.id.line_item_total_net_amt));
        assertEquals(amount.format(14000), rowText(details, R.id.invoiceLineItemListView, 3, R.id.line_item_total_net_amt));

        // Tapping a booking line's description opens a detail dialog. The mandalay and yangon
        // strings must appear as FontConverter renders them, while field 3 of the item description
        // appears unchanged.
        lines.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.line_item_description).performClick();
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invoice Item Detail", shadowOf(detail).getTitle().toString());
        String mandalay = "\u1019\u1014\u1039\u1010\u101c\u1031\u1038";
        String yangon = "\u101b\u1014\u103a\u1000\u102f\u1014\u103a";
        String departure = app.getInvoice().invoiceItemRepList.get(0).itemDescription.split(",")[3];
        assertEquals(FontConverter.convert(mandalay) + "," + FontConverter.convert(yangon) + "," + departure,
                ((TextView) shadowOf(detail).getView()).getText().toString());

        // Rebinding the same holder to the bank fees position checks that the styling and listener
        // of a booking line are undone. The colour must match the plain quantity text, and
        // performClick returns false because no click listener runs.
        RecyclerView.ViewHolder reused = lines.findViewHolderForAdapterPosition(1);
        lines.getAdapter().onBindViewHolder(reused, 2);
        TextView description = (TextView) reused.itemView.findViewById(R.id.line_item_description);
        assertEquals("Bank Fees", description.getText().toString());
        assertEquals(((TextView) reused.itemView.findViewById(R.id.line_item_quantity)).getCurrentTextColor(), description.getCurrentTextColor());
        assertFalse(description.performClick());
    }

    @Test
    public void paymentInfoIsSubmittedAndRecordedWithoutMarkingPaid() throws Exception {
        TestSupport.signIn();
        // The transaction id for invoice 5002 is submitted, and the stub's payment id appears in
        // the toast.
        Intent intent = new Intent(app, PaymentInfoActivity.class).putExtra("INVOICE_ID", "5002").putExtra("INTENT_KEY_PAYMENT_TRANSACTION_ID", "TX-42");
        PaymentInfoActivity info = Robolectric.buildActivity(PaymentInfoActivity.class, intent).setup().get();
        click(info, R.id.submitPayment);
        finishTasks();
        assertEquals("Your booking is confirmed. Payment ID : 9001", ShadowToast.getTextOfLatestToast());
        // With a page size of one, index 4 is the fifth invoice in newest-first order, which is
        // 5002. It is still UNPAID, so recording a payment does not mark the invoice paid.
        InvoiceRep invoice = app.getApiService().getInvoices("101", null, 4, 1).execute().body().invoiceRepList.get(0);
        assertEquals("5002", invoice.invoiceId);
        assertEquals("UNPAID", invoice.invoiceStatus);

        // An invoice id the stub does not know leads to an error toast naming that id.
        Intent unknown = new Intent(app, PaymentInfoActivity.class).putExtra("INVOICE_ID", "4711");
        PaymentInfoActivity refused = Robolectric.buildActivity(PaymentInfoActivity.class, unknown).setup().get();
        click(refused, R.id.submitPayment);
        finishTasks();
        assertEquals("Error: Invoice 4711 is not found.", ShadowToast.getTextOfLatestToast());

        // Leaving the screen asks for confirmation. The negative button keeps it open, while the
        // toolbar home item asks again and the positive button finishes it.
        refused.onBackPressed();
        assertEquals("Dismiss the current selection?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        TestSupport.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(!refused.isFinishing());
        shadowOf(refused).clickMenuItem(android.R.id.home);
        TestSupport.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(refused.isFinishing());
    }

    @Test
    public void webViewPostsThePaddedInvoiceAndOpensMyBookingsAfterConfirmation() throws Exception {
        // No sign-in happens here, and the form is already posted by the time setup returns.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("INVOICE_ID", "5002");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        String form = new String(PostRecordingWebView.postData, StandardCharsets.UTF_8);
        assertEquals("https://online.cbbank.com.mm/CBPay/servletcontroller", PostRecordingWebView.url);
        // The invoice id is left-padded with zeros to 20 digits, so 5002 becomes sixteen zeros
        // followed by 5002. It is sent as both the reference and the invoice number.
        assertTrue(form, form.contains("REQUEST[1].REFERENCEID=00000000000000005002&REQUEST[1].INVOICENO=00000000000000005002&"));

        WebView view = find(web, R.id.webView);
        // A finished page other than the confirmation starts nothing, even after five seconds.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://pay.example/acmetravel/checkout");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(web).getNextStartedActivity());
        // After the confirmation page nothing starts within 3 seconds, but My bookings has started
        // by 4, so the delayed navigation falls between the two.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://pay.example/acmetravel/confirmation");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(web).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MyBookingsActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }
}
