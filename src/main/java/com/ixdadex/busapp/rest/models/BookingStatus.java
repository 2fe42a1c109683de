/*
 * Booking status values; CONFIRMED is the only one defined.
 */
package com.ixdadex.busapp.rest.models;

public enum BookingStatus {
    CONFIRMED
}
