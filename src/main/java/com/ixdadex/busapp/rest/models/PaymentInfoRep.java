/*
 * Posted through submitPaymentInfo and nested in InvoiceRep. paymentType and paymentInfoType are
 * enums with one value each, CB_DD and PAY_NOW.
 */
package com.ixdadex.busapp.rest.models;

/**
 * How an invoice is paid, and the bank's answer once it is.
 */
public class PaymentInfoRep {
    public String paymentInfoId;

    public String invoiceId;

    public String transactionId;

    public PaymentType paymentType;

    public PaymentInfoType paymentInfoType;

    public String merchantId;

    public String merchantKey;

    public String paymentUrl;

    public MoneyRep paymentFee;

    public MoneyRep netAmount;
}
