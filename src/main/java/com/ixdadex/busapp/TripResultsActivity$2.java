package com.ixdadex.busapp;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdadex.busapp.tasks.ApiCallback2;
import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.models.BookableOptionRep;
import com.ixdadex.busapp.util.FontHelper;

import java.io.IOException;
import java.util.List;

/**
 * Search callback. Both paths hide the progress overlay first.
 */
class TripResultsActivity$2 implements ApiCallback2<List<BookableOptionRep>> {

    final TripResultsActivity activity;
    final View progressView;

    TripResultsActivity$2(TripResultsActivity activity, View progressView) {
        this.activity = activity;
        this.progressView = progressView;
    }

    @Override
    public void onError(Exception e) {
        this.progressView.setVisibility(View.GONE);
        ListView listView = (ListView)this.activity.findViewById(R.id.tripResultsListView);
        // Removing the adapter clears rows from an earlier search, so old trips do not show under
        // the error.
        listView.setAdapter(null);
        View layout = this.activity.findViewById(R.id.statusMessageLayout);
        layout.setVisibility(View.VISIBLE);
        TextView statusMsg = (TextView)this.activity.findViewById(R.id.statusMessage);
        String errorMessage = e.getMessage();
        // Any IOException shows a fixed connection message. Other exceptions show their own
        // getMessage().
        if(e instanceof IOException) {
            errorMessage = "Internet Connection Error";
        }

        statusMsg.setText(errorMessage);
        statusMsg.setTypeface(FontHelper.getTypeface(this.activity, 0));
    }

    @Override
    public void onSuccess(List<BookableOptionRep> entities) {
        this.progressView.setVisibility(View.GONE);
        // Rows are rebuilt even for an empty list, which replaces earlier results with none. The
        // status layout then shows the no-trip message.
        this.activity.showTripResults(entities);
        View layout = this.activity.findViewById(R.id.statusMessageLayout);
        if(entities.size() > 0) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            TextView statusMsg = (TextView)this.activity.findViewById(R.id.statusMessage);
            statusMsg.setText(this.activity.getResources().getString(R.string.label_no_trip_found));
            statusMsg.setTypeface(FontHelper.getTypeface(this.activity, 0));
        }

    }
}
