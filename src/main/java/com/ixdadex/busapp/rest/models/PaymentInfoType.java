/*
 * Payment info type values; PAY_NOW is the only one defined.
 */
package com.ixdadex.busapp.rest.models;

public enum PaymentInfoType {
    PAY_NOW
}
