/*
 * Example: deposit 100000, limit 50000 and used 30000 leave 120000 available.
 */
package com.ixdadex.busapp.rest.models;

/**
 * An agent's deposit account: what is available is deposit + credit limit - used.
 */
public class CreditSummaryRep {
    public MoneyRep depositAmount;

    public MoneyRep creditLimit;

    public MoneyRep usedAmount;
}
