/*
 * BookingDetailsActivity and ExcelExporter read departure times through tripRep.scheduleRep.
 */
package com.ixdadex.busapp.rest.models;

/**
 * One run of a route on one day.
 */
public class TripRep {
    public ScheduleRep scheduleRep;
}
