/*
 * Element of InvoiceRep.invoiceItemRepList. Its amount and netAmount are separate MoneyRep values,
 * each with its own currency.
 */
package com.ixdadex.busapp.rest.models;

/**
 * One booking on an invoice. itemDescription is comma-separated: reference, source,
 * destination, departure, seats.
 */
public class InvoiceLineItemRep {
    public String itemDescription;

    public int numberOfItem;

    public MoneyRep amount;

    public MoneyRep netAmount;
}
