/*
 * Builds the labels of a departure in the trip results: a relative day name, a short month-day
 * label and a day-or-night icon. All three read the date in the device's default time zone, and
 * month and weekday names are always English whatever the app's locale.
 */
package com.ixdadex.busapp.util;

import android.content.Context;

import com.ixdadex.busapp.lumbini.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Labels for departure dates in the trip results.
 */
public class DateUtils {

    /**
     * "Today", "Tomorrow", or the English weekday name.
     */
    public static String formatDayName(Context context, Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        if (isSameDay(day, today)) {
            return "Today";
        }
        // Adding to DAY_OF_YEAR rolls over into the next year, so on a year's last day the next
        // year's first day still counts as tomorrow. Past dates fall through to the weekday name.
        today.add(Calendar.DAY_OF_YEAR, 1);
        if (isSameDay(day, today)) {
            return "Tomorrow";
        }
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatDateLabel(Context context, Date date) {
        return new SimpleDateFormat("MMM dd", Locale.ENGLISH).format(date);
    }

    /**
     * The day icon for departures from 6 AM to before 6 PM, the night icon otherwise.
     */
    public static int getDepartureIconRes(Context context, Date date) {
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        int hour = time.get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour < 18 ? R.drawable.icon_departure_day : R.drawable.icon_departure_night;
    }
}
