/*
 * Body of payByCredit; the only field sent is the booking id.
 */
package com.ixdadex.busapp.rest.models;

/**
 * Pays a booking from the agent's deposit account.
 */
public class CreditPaymentInfoRep {
    public String bookingId;
}
