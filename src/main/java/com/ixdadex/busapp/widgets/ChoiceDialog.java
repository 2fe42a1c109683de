/*
 * Shows a modal list dialog and reports the user's choice through a ChoiceCallback. showMap and
 * showItems both turn their input into two parallel arrays, labels shown and values returned, and
 * pass them to show, which builds and opens the dialog. Exactly one callback method runs per
 * dialog: onItemSelected for a tapped row or onCancel for the Cancel button.
 */
package com.ixdadex.busapp.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

public class ChoiceDialog {

    Context context;
    AlertDialog.Builder builder;
    String title;

    public ChoiceDialog(Context context, String title){
        this.context = context;
        this.title = title;
    }

    public ChoiceDialog showMap(HashMap map, final ChoiceCallback callback) {
        String[] labels = new String[map.size()];
        String[] values = new String[map.size()];
        int index = 0;
        // Keys become the returned values and mapped objects the shown labels, in HashMap
        // iteration order, so row order is not predictable; toString is called on each key and
        // value, so neither may be null.
        for (Object o : map.keySet()) {
            values[index] = o.toString();
            labels[index] = map.get(o).toString();
            index++;
        }
        return show(labels, values, callback);
    }

    public ChoiceDialog showItems(String[] items, final ChoiceCallback callback){
        return show(items, items, callback);
    }

    public ChoiceDialog show(final String[] labels, final String[] values, final ChoiceCallback callback) {
        builder = new AlertDialog.Builder(context);
        // Back and outside taps cannot close the dialog, so it only ends through a row or Cancel
        // and the callback is always told.
        builder.setCancelable(false);
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // which indexes both arrays, so labels and values must have the same length and
                // order.
                callback.onItemSelected(values[which], labels[which]);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onCancel();
            }
        });

        builder.setTitle(title);
        builder.show();

        return this;
    }

}
