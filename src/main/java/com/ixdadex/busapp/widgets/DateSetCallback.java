/*
 * Called by DatePickerHelper once a picked date is stored and its labels are updated.
 */
package com.ixdadex.busapp.widgets;

public interface DateSetCallback {
    void onDateChanged();
}
