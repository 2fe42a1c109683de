/*
 * Element of the list that searchBookableOptions returns. Prices are MoneyRep amounts with their
 * currency, and the departure times sit in scheduleRep.
 */
package com.ixdadex.busapp.rest.models;

/**
 * One trip that can be booked for a search, priced for its number of tickets.
 */
public class BookableOptionRep {
    public String tripId;

    public String subRouteId;

    public int numberOfTicket;

    public String busType;

    public String busTypeMM;

    public String busNo;

    public String routeNameEN;

    public String routeNameMM;

    public LocationRep source;

    public ScheduleRep scheduleRep;

    public MoneyRep unitprice;

    public MoneyRep totalprice;
}
