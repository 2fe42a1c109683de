/*
 * The id is what searches send as source and destination.
 */
package com.ixdadex.busapp.rest.models;

/**
 * A bus stop or town, named in English and in Myanmar (Unicode).
 */
public class LocationRep {
    public String id;

    public String nameEN;

    public String nameMM;
}
