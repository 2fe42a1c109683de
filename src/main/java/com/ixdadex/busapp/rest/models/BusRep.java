/*
 * Holds one bus departure: route and source names in EN and MM, seat counts, and nested seat and
 * sub-route lists.
 */
package com.ixdadex.busapp.rest.models;

import java.util.Date;
import java.util.List;

public class BusRep {
    /**
     * A plain double, unlike the MoneyRep amounts in the booking models.
     */
    public double totalSaleAmount;

    public String sourceNameEN;

    public int totalSeat;

    public String busRegistrationNo;

    public String description;

    public String routeNameMM;

    public BusTypeRep busTypeRep;

    public String busNo;

    public String routeNameEN;

    public String id;

    public Date departureDateTime;

    public int numberOfAllotmentSeat;

    public String sourceNameMM;

    public String sourceId;

    public String routeId;

    public int numberOfSoldSeat;

    public List<SeatRep> seatRepList;

    public List<SubRouteRep> subRouteRepList;
}
