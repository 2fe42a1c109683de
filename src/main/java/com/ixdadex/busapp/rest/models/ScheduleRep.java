/*
 * Screens and exports show subRouteDepartureDateTime as the departure, not departureDateTime.
 */
package com.ixdadex.busapp.rest.models;

import java.util.Date;

/**
 * Times of one departure: the route's own departure, the sub-route's boarding time and the arrival.
 */
public class ScheduleRep {
    public Date departureDateTime;

    public Date subRouteDepartureDateTime;

    public Date arrivalDateTime;
}
