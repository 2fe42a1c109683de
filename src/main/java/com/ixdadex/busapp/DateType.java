/*
 * Tells a booking date apart from a departure date when dates are selected.
 */
package com.ixdadex.busapp;

enum  DateType {
    BOOKING_DATE,
    DEPARTURE_DATE
}
