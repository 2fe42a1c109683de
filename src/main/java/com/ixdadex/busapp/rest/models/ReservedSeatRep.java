/*
 * Public-field holder for a seat reservation: sub-route, agent, promotion code, foreign flag and a
 * list of seat ids.
 */
package com.ixdadex.busapp.rest.models;

import java.util.List;

public class ReservedSeatRep {
    public String promotionCode;

    public boolean foreign;

    public String agentId;

    public String id;

    public String subRouteId;

    public List<String> reservedSeatIdList;
}
