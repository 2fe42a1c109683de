/*
 * amount is a double, so large or fractional sums round in binary.
 */
package com.ixdadex.busapp.rest.models;

/**
 * An amount and its currency code, e.g. 15000 "mmk".
 */
public class MoneyRep {
    public double amount;

    public String currency;
}
