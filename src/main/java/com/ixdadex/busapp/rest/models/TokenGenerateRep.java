/*
 * Write-only request body: callers fill it through setters, and there are no getters because only
 * serialization reads the private fields. amount is a BigDecimal, so it keeps its exact decimal
 * digits rather than a double's binary rounding. Fields never set stay null, and Gson leaves null
 * fields out of the JSON unless configured otherwise.
 */
package com.ixdadex.busapp.rest.models;

import java.math.BigDecimal;

/**
 * Asks the payment service for a token to pay one invoice. Gson sends the fields as they are named.
 */
public class TokenGenerateRep {
    private String accessToken;

    private BigDecimal amount;

    private String invoiceId;

    private String invoiceNumber;

    private String invoiceType;

    private String merchantId;

    private String merchantKey;

    private String paymentUrl;

    private String operatorId;

    private String paymentType;

    private String bookingId;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * A double such as MoneyRep.amount must be converted first, for example with
     * BigDecimal.valueOf(15000.5).
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantKey(String merchantKey) {
        this.merchantKey = merchantKey;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }
}
