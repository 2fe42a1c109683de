/*
 * Shows one invoice, the one stored on MainApplication by the invoice list screen before this
 * activity starts, as a number, a status line, an optional payment reference and a table. onCreate
 * reads that shared invoice and turns each line item into a row of formatted text. It puts a
 * column heading row before the items and two payment summary rows after them, then hands the list
 * to InvoiceLineAdapter inside a RecyclerView. formatAddress shortens each item description before
 * it is shown.
 */
package com.ixdadex.busapp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.models.InvoiceLineItemRep;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.widgets.InvoiceLineAdapter;
import com.ixdadex.busapp.widgets.InvoiceLineItemRow;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InvoiceDetailsActivity extends ActionBarActivity {

    /**
     * Groups thousands and drops the fraction, so 12345.6 is shown as "12,346" after rounding.
     */
    private DecimalFormat amountFormat = new DecimalFormat("###,###");

    /**
     * Keeps the first comma-separated part, then every part from the fifth onward, each trimmed
     * and joined by ", ". For "A, B, C, D, E, F" the result is "A, E, F". With fewer than five
     * parts only "A" is kept, and null input gives an empty string.
     */
    public String formatAddress(String address) {
        String formattedAddress = "";
        if (address != null) {
            String[] parts = address.split(",");
            if (parts != null) {
                if (parts[0] != null)
                    formattedAddress = parts[0].trim();
                if (parts.length >= 5 && parts[4] != null) {
                    formattedAddress+= ", " + parts[4].trim();
                    if (parts.length >= 5) {
                        for (int i = 5; i < parts.length; i++) {
                            formattedAddress+= ", " + parts[i].trim();
                        }
                    }
                }
            }
        }
        return formattedAddress;
    }


    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.ENGLISH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invoice_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final MainApplication application = (MainApplication) getApplication();
        // Relies on InvoicesActivity having called setInvoice before starting this screen, because
        // the invoice is not passed in the intent.
        final InvoiceRep invoice = application.getInvoice();

        ((TextView) findViewById(R.id.invoice_number)).setText("Invoice # " + invoice.invoiceRefNumber);
        TextView invoiceStatusLbl = (TextView) findViewById(R.id.invoice_status);
        String status = invoice.invoiceStatus;
        if ("PAID".equals(invoice.invoiceStatus))
            status = "Paid on " + dateFormat.format(invoice.paidDateInString);
        invoiceStatusLbl.setText(status);

        TextView paymentRefTextView = (TextView) findViewById(R.id.invoice_payment_reference);
        // Without a reference the view keeps whatever text the layout gives it.
        if (invoice.paymentReference != null) {
            paymentRefTextView.setText("Payment Ref: " + invoice.paymentReference);
        }
        List<InvoiceLineItemRow> rows = new ArrayList<>();
        // Heading row for the table. It and the two summary rows pass false and an empty last
        // value, while item rows pass true and the raw description.
        rows.add(new InvoiceLineItemRow("Description", "Qty", "Net Amt", "Comm", "Amt", false, ""));
        double totalAmountDue = 0;
        for (InvoiceLineItemRep invoiceLineItem: invoice.invoiceItemRepList) {
            String description = formatAddress(invoiceLineItem.itemDescription);
            String qty = String.valueOf(invoiceLineItem.numberOfItem);
            String netAmount = amountFormat.format(invoiceLineItem.netAmount.amount);
            // Commission is the gross amount minus the net amount, so 1000 gross and 900 net shows
            // "100".
            String commission = amountFormat.format(invoiceLineItem.amount.amount - invoiceLineItem.netAmount.amount);
            totalAmountDue += (invoiceLineItem.amount.amount - invoiceLineItem.netAmount.amount);
            String amount = amountFormat.format(invoiceLineItem.amount.amount);
            // Passes the unshortened description alongside the shortened one.
            rows.add(new InvoiceLineItemRow(description, qty, netAmount, commission, amount, true, invoiceLineItem.itemDescription));
        }

        // Summary rows come from the invoice's payment info rather than the line items, and they
        // fill only the first and third columns.
        rows.add(new InvoiceLineItemRow("Bank Fees", "", amountFormat.format(invoice.paymentInfoRep.paymentFee.amount), "", "", false, ""));
        rows.add(new InvoiceLineItemRow("Net Amount", "", amountFormat.format(invoice.paymentInfoRep.netAmount.amount), "", "", false, ""));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.invoiceLineItemListView);
        InvoiceLineAdapter adapter = new InvoiceLineAdapter(application, this, rows);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_invoice_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is consumed here, with no action taken; every other item goes to
        // the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
