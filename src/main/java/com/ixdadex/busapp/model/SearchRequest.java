/*
 * Immutable value that carries one search's inputs; the getters return the constructor arguments
 * unchanged.
 */
package com.ixdadex.busapp.model;

import java.util.Date;

/**
 * One trip search: location ids, the travel date, the number of tickets and whether the
 * travellers are foreigners (who pay the foreigners' fare).
 */
public class SearchRequest {

    private final String source;

    private final String destination;

    private final Date date;

    private final int ticketCount;

    private final boolean foreign;

    /**
     * Nothing is checked here: a null date, a zero ticket count or equal source and destination
     * are all kept as given. The Date reference itself is stored, so changing that Date later
     * changes this request.
     */
    public SearchRequest(String source, String destination, Date date, int ticketCount, boolean foreign) {
        this.source = source;
        this.destination = destination;
        this.date = date;
        this.ticketCount = ticketCount;
        this.foreign = foreign;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    public Date getDate() {
        return date;
    }

    public int getTicketCount() {
        return ticketCount;
    }

    public boolean isForeign() {
        return foreign;
    }
}
