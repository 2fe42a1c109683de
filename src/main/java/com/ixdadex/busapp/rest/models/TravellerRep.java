/*
 * TravellerInfoActivity sets name to the trimmed, non-empty name typed.
 */
package com.ixdadex.busapp.rest.models;

/**
 * The traveller a booking is made for.
 */
public class TravellerRep {
    public String name;
}
