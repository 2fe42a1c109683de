package com.ixdadex.busapp.widgets;

public interface ChoiceCallback {
    /**
     * value is the chosen value, and label is its shown label.
     */
    public void onItemSelected(String value, String label);
    public void onCancel();
}
