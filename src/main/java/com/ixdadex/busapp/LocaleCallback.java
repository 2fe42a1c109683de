/*
 * Callback interface notified with the Locale that a user has selected.
 */
package com.ixdadex.busapp;

import java.util.Locale;

public interface LocaleCallback {

    void onLocaleSelected(Locale locale);

}
