/*
 * Public-field record of one booking that nests trip, sub-route, ticket, traveller, payment and
 * invoice objects; BookingAdapter reads it to build each list row.
 */
package com.ixdadex.busapp.rest.models;

import java.util.Date;
import java.util.List;

public class BookingInfoRep {
    /**
     * BookingAdapter parses this with Long.parseLong for stable row ids and skips merged bookings
     * whose id is already listed, so it must be a numeric string.
     */
    public String id;

    public boolean paid;

    public String cancelBy;

    public String description;

    public MoneyRep totalDiscountAmount;

    public String campaignCode;

    public String reservedSeatId;

    public String busId;

    public Integer numberOfTicket;

    public MoneyRep paymentFeeAmount;

    public String createdByUserName;

    public AgentRep agentUserProfileRep;

    public MoneyRep totalNetAmount;

    public String createdByUserId;

    public Date bookingDate;

    public TripRep tripRep;

    public PaymentInfoRep paymentInfoRep;

    public Date cancellationDateTime;

    public MoneyRep totalAmount;

    public SubRouteRep subRouteRep;

    public List<TicketRep> ticketRepList;

    public String busNo;

    public TravellerRep primaryTraveller;

    public String busRegistrationNo;

    public InvoiceRep invoiceRep;

    public TravellerGroupType travellerGroupType;

    public String bookingReferenceNumber;

    public String deviceNumber;

    /**
     * Null or empty shows as Note: n/a in the booking list.
     */
    public String specialRequest;

    public BookingStatus bookingStatus;

    public MoneyRep totalAgentCommissionAmount;

    public String devicePhoneNumber;
}
