/*
 * Ties a date-picker dialog to a Calendar owned by the caller and to two label views. The labels
 * show the calendar's date at setup, and tapping either label or the optional editDate opens the
 * dialog. A pick writes year, month and day into that same Calendar, refreshes both labels and
 * then calls the callback.
 */
package com.ixdadex.busapp.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerHelper {
    /**
     * Static and shared by every call; English keeps month and weekday names fixed whatever the
     * device locale.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
    static SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);

    public static void setupDatePicker(final Context context, final Calendar calendar, final TextView dateSelected, final TextView weekSelected, TextView editDate, final DateSetCallback listener) {

        final DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The month arrives zero-based, as Calendar.set expects; the calendar's
                // time-of-day fields are left unchanged.
                calendar.set(year, month, dayOfMonth);
                dateSelected.setText(dateFormat.format(calendar.getTime()));
                weekSelected.setText("(" + weekdayFormat.format(calendar.getTime()) + ")");
                // listener must be non-null; it runs after the labels are updated and can read the
                // new date from calendar.
                listener.onDateChanged();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The minimum is the start of the current day, so today stays selectable but earlier days
        // do not.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        dialog.getDatePicker().setMinDate(now.getTimeInMillis());
        dialog.getDatePicker().setCalendarViewShown(false);

        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        };

        dateSelected.setText(dateFormat.format(calendar.getTime()));
        weekSelected.setText("(" + weekdayFormat.format(calendar.getTime()) + ")");
        dateSelected.setOnClickListener(onClickListener);
        weekSelected.setOnClickListener(onClickListener);
        if(editDate != null)
            editDate.setOnClickListener(onClickListener);
    }
}
