/*
 * Holds one invoice line's pre-formatted strings for display. The five column values are public
 * and mutable. Whether the row has details, and the details text, are fixed at construction and
 * read through hasDetails and getDetails.
 */
package com.ixdadex.busapp.widgets;

/**
 * One row of the invoice details table. A row with details opens them when its description is
 * tapped.
 */
public class InvoiceLineItemRow {

    public String description;

    public String quantity;

    public String totalNetAmount;

    public String totalCommissionAmount;

    public String amount;

    /**
     * Stored separately from details; the constructor does not derive one from the other.
     */
    private final boolean hasDetails;

    private final String details;

    public InvoiceLineItemRow(String description, String quantity, String totalNetAmount, String totalCommissionAmount,
                              String amount, boolean hasDetails, String details) {
        this.description = description;
        this.quantity = quantity;
        this.totalNetAmount = totalNetAmount;
        this.totalCommissionAmount = totalCommissionAmount;
        this.amount = amount;
        this.hasDetails = hasDetails;
        this.details = details;
    }

    public boolean hasDetails() {
        return hasDetails;
    }

    public String getDetails() {
        return details;
    }
}
