package com.ixdadex.busapp.widgets;

public interface ChoiceCallback {
    /**
     * value is the chosen value, and the second argument receives its shown label.
     */
    public void onItemSelected(String value, String key);
    public void onCancel();
}
