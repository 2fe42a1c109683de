/*
 * Example: 10 rows and 4 columns give a grid of 40 places.
 */
package com.ixdadex.busapp.rest.models;

/**
 * The seat grid of a bus type.
 */
public class BusTypeRep {
    public int numOfRow;

    public int numOfColumn;
}
