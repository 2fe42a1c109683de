/*
 * Answer of the paged booking calls. depositAccountRep gives the agent's deposit, limit and used
 * amounts as a CreditSummaryRep.
 */
package com.ixdadex.busapp.rest.models;

import java.util.List;

/**
 * One page of bookings. totalRowCount, totalAmount and bookingInfoIdList cover every booking that
 * matches, not only this page.
 */
public class BookingInfoListRep {
    public List<BookingInfoRep> bookingInfoRepList;

    public int totalRowCount;

    public double totalAmount;

    public List<String> bookingInfoIdList;

    public CreditSummaryRep depositAccountRep;
}
