/*
 * Lists the logged-in user's invoices five at a time, optionally filtered to one date, and opens a
 * detail screen for a tapped invoice. loadInvoices asks the API service for a page starting at a
 * given row offset and merges the result into the shared InvoiceAdapter. While the server reports
 * more rows than the adapter holds, it appends a load-more marker. The adapter and selectedDate
 * are the shared state: tapping the marker fetches the next page with the current filter, and
 * changing or clearing the date from the menu empties the adapter and reloads from offset zero. A
 * tapped invoice is stored on MainApplication, where InvoiceDetailsActivity reads it.
 */
package com.ixdadex.busapp;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.ixdadex.busapp.tasks.ApiCallTask;
import com.ixdadex.busapp.tasks.ApiResultCallback;
import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.models.InvoiceListRep;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.widgets.AlertDialogHelper;
import com.ixdadex.busapp.widgets.InvoiceAdapter;
import com.ixdadex.busapp.widgets.InvoiceLoadMoreMarker;
import com.ixdadex.busapp.widgets.OnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;

public class InvoicesActivity extends ActionBarActivity {
    InvoiceAdapter adapter;

    /**
     * Expects the login screen to have stored a user, and rereads the id on every load.
     */
    final String getLoggedInUserId() {
        MainApplication application = (MainApplication) getApplication();
        return application.getLastLoggedInUser().getUserId();
    }

    // Locale.ENGLISH keeps the digits the service reads whatever the app locale is
    private SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * currentRowCount is the offset of the first row wanted, and the page size is fixed at 5. A
     * null forDate sends a null date string.
     */
    final void loadInvoices(final int currentRowCount, String operatorId, Date forDate) {
        // Progress is shown before the asynchronous call is made, so the list reflects the pending
        // request at once.
        adapter.showProgress();

        String dateString = null;
        if (forDate != null)
            dateString = apiDateFormat.format(forDate);

        MainApplication application = (MainApplication) getApplication();

        Call<InvoiceListRep> apiCall = application.getApiService().getInvoices(operatorId, dateString, currentRowCount, 5);
        ApiCallTask<InvoiceListRep> apiCallTask = new ApiCallTask<>(this, application, apiCall);
        apiCallTask.setCallback(new ApiResultCallback<InvoiceListRep>() {
            @Override
            public void onSuccess(InvoiceListRep invoiceListRep) {
                adapter.mergeInvoices(invoiceListRep.invoiceRepList);
                // Compares against all adapter items. For example, a total of 12 with 5 loaded
                // adds the marker, while a total of 5 with 5 loaded does not.
                if (invoiceListRep.totalRowCount > adapter.getItems().size()) {
                    adapter.addLoadMore();
                }
            }

            @Override
            public void onError(Exception ex) {
                // A null exception gets a short toast, and any other error shows its message in an
                // alert dialog.
                if (ex == null) {
                    Toast.makeText(InvoicesActivity.this, "Null exception!", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialogHelper.showAlert(
                            InvoicesActivity.this,
                            "Invoice Error",
                            ex.getMessage());
                }
            }
        });
        apiCallTask.execute();
    }

    /**
     * Null means no date filter. The value is kept so that later pages are fetched with the same
     * date as the first.
     */
    Date selectedDate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invoices);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setSubtitle(Html.fromHtml("<small>" + getString(R.string.app_name) + "</small>"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final MainApplication application = (MainApplication) getApplication();

        adapter = new InvoiceAdapter(application, this, new ArrayList<InvoiceRep>());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.invoicesRecyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter.clear();

        // The first page always loads without a date, matching the null selectedDate.
        loadInvoices(0, getLoggedInUserId(), null);

        adapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Object item = adapter.getItems().get(position);
                if (item instanceof InvoiceLoadMoreMarker) {
                    // The next page starts after the invoices already held, counted from the
                    // adapter's invoices rather than all its items.
                    int currentRowCount = adapter.getInvoices().size();
                    loadInvoices(currentRowCount, getLoggedInUserId(), selectedDate);
                } else if (item instanceof InvoiceRep) {
                    InvoiceRep invoiceRep = (InvoiceRep) item;
                    // The invoice goes through MainApplication because InvoiceDetailsActivity
                    // reads it from there.
                    application.setInvoice(invoiceRep);
                    Intent openInvoiceDetailsActivity = new Intent(InvoicesActivity.this, InvoiceDetailsActivity.class);
                    startActivity(openInvoiceDetailsActivity);
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_invoices, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_change_date) {
            // The picker opens on the selected date, or on today when none is set.
            final Calendar calendar = Calendar.getInstance();
            if (selectedDate != null) {
                calendar.setTime(selectedDate);
            }

            final DatePickerDialog dialog = new DatePickerDialog(
                    this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {

                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            // The Select button reads the year, month and day straight from the picker to build
            // the new date.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        int year = dialog.getDatePicker().getYear();
                        int month = dialog.getDatePicker().getMonth();
                        int day = dialog.getDatePicker().getDayOfMonth();
                        // Calendar.set with year, month and day leaves the time of day unchanged,
                        // so the stored date keeps the current or previously chosen time.
                        calendar.set(year, month, day);
                        selectedDate = calendar.getTime();

                        // The menu label is formatted in the device's default locale, unlike
                        // apiDateFormat.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");
                        String dateLabel = dateFormat.format(selectedDate);
                        item.setTitle(dateLabel);

                        // Clearing before reloading from offset zero keeps rows fetched for the
                        // previous date out of the new list.
                        adapter.clear();
                        loadInvoices(0, getLoggedInUserId(), selectedDate);
                    }
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Unset Date", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == DialogInterface.BUTTON_NEGATIVE) {
                        // Unsetting returns to the unfiltered list, again starting from offset
                        // zero.
                        selectedDate = null;
                        item.setTitle("Select Date");
                        adapter.clear();
                        loadInvoices(0, getLoggedInUserId(), selectedDate);
                    }
                }
            });
            dialog.show();
            // Returning true marks the date item as handled, so the superclass never sees it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
