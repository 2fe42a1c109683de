/*
 * Returned by generateInvoice and listed by getInvoices. Money is a MoneyRep, and paymentInfoRep
 * nests the payment details as a PaymentInfoRep.
 */
package com.ixdadex.busapp.rest.models;

import java.util.Date;
import java.util.List;

/**
 * invoiceId holds only digits: InvoiceAdapter.getItemId parses it with Long.parseLong.
 */
public class InvoiceRep {
    public String invoiceId;

    public String invoiceRefNumber;

    public String invoiceType;

    public String invoiceStatus;

    public Date paidDateInString;

    public String paymentReference;

    public MoneyRep totalNetAmount;

    public List<String> bookingIdList;

    public List<InvoiceLineItemRep> invoiceItemRepList;

    public PaymentInfoRep paymentInfoRep;
}
