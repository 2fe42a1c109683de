/*
 * Describes one cell of a bus seat layout by row, column and level, with seat and aisle flags, a
 * status, a traveller group and last-block details.
 */
package com.ixdadex.busapp.rest.models;

import java.util.Date;

public class SeatRep {
    public String id;

    public Date lastBlockDate;

    public int column;

    public String lastBlockAccountName;

    public int row;

    public boolean isAisle;

    public long commentTime;

    public String busId;

    public int level;

    public String seatType;

    public String seatNo;

    public boolean isSeatOnAisle;

    public boolean isSeat;

    public TravellerGroupType travellerGroupType;

    public String comment;
    public SeatStatusRep seatStatusType;
}
