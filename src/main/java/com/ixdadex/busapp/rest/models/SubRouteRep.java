/*
 * ExcelExporter writes "N/A" when either location is null.
 */
package com.ixdadex.busapp.rest.models;

/**
 * The part of a route a traveller rides, from source to destination.
 */
public class SubRouteRep {
    public LocationRep source;

    public LocationRep destination;
}
