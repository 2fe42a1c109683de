/*
 * Holds an agent's profile as public fields and is nested in BookingInfoRep; amounts are MoneyRep
 * values, and names come in EN and MM forms.
 */
package com.ixdadex.busapp.rest.models;

public class AgentRep {
    public String id;

    public String agentId;

    public String agentName;

    public String locationId;

    public MoneyRep creditLimit;

    public MoneyRep usedAmount;

    public String nameMM;

    public boolean arwarning;

    public MoneyRep depositAmount;

    public String contactNumber;

    public String address;

    public String locationNameEN;

    public String locationNameMM;
}
