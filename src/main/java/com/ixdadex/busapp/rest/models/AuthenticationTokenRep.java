/*
 * Body that ApiService.login returns, holding a flag and the token string.
 */
package com.ixdadex.busapp.rest.models;

/**
 * The sign-in answer. The agent's id and location come in the Userid and Locationid headers.
 */
public class AuthenticationTokenRep {
    public boolean authenticated;

    public String authenticationToken;
}
