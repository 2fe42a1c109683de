/*
 * Shows a one-button message dialog whose body is a padded TextView set in FontHelper's typeface,
 * so the message uses the app font rather than the dialog's default text style.
 */
package com.ixdadex.busapp.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.TextView;

import com.ixdadex.busapp.util.FontHelper;

public class AlertDialogHelper {

    public static void showAlert(final Context context, String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        final TextView textView = new TextView(context);
        textView.setPadding(20, 20, 20, 20);
        textView.setTypeface(FontHelper.getTypeface(context, Typeface.NORMAL));
        dialog.setView(textView);
        textView.setText(message);
        // The listener is empty because AlertDialog dismisses itself after any of its buttons is
        // clicked, so OK only closes the dialog.
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL,"OK", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }
}
