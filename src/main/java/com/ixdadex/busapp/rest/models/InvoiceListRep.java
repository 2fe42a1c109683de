/*
 * Example: size 10 and totalRowCount 25 make three pages, the last with five.
 */
package com.ixdadex.busapp.rest.models;

import java.util.List;

/**
 * One page of invoices; totalRowCount counts all that match.
 */
public class InvoiceListRep {
    public List<InvoiceRep> invoiceRepList;

    public int totalRowCount;
}
