/*
 * A separate Retrofit interface with one endpoint: posting a TokenGenerateRep returns a TokenRep
 * that holds the token.
 */
package com.ixdadex.busapp.rest.api;

import com.ixdadex.busapp.rest.models.TokenGenerateRep;
import com.ixdadex.busapp.rest.models.TokenRep;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The payment service: it issues the token that opens the payment portal.
 */
public interface BusApi {
    @POST("token")
    Call<TokenRep> generateToken(@Body TokenGenerateRep request);
}
