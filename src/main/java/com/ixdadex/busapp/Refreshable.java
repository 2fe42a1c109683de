/*
 * Contract for objects that can reload their content when asked.
 */
package com.ixdadex.busapp;

public interface Refreshable {

    void refresh();

}
