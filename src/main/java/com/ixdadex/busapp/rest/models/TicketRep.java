/*
 * seatTemplate.seatNo is the seat number joined into seat lists.
 */
package com.ixdadex.busapp.rest.models;

/**
 * One ticket of a booking and the seat it holds.
 */
public class TicketRep {
    public SeatRep seatTemplate;
}
