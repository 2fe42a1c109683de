/*
 * Holds a text string together with the Locale it belongs to; both values are set only in the
 * constructor and read through getters.
 */
package com.ixdadex.busapp;

import java.util.Locale;

public class LocalizedText {

    private String text;
    private Locale locale;

    public LocalizedText(String text, Locale locale) {
        this.locale = locale;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public Locale getLocale() {
        return locale;
    }

}
