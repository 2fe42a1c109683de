/*
 * Read-only: the converter fills the private token field, and getToken returns it.
 */
package com.ixdadex.busapp.rest.models;

/**
 * A payment token from the payment service.
 */
public class TokenRep {
    private String token;

    public String getToken() {
        return token;
    }
}
