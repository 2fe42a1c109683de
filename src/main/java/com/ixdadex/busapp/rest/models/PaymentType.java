/*
 * Payment type values; CB_DD is the only one defined.
 */
package com.ixdadex.busapp.rest.models;

public enum PaymentType {
    CB_DD
}
