/*
 * Seat states for JSON mapping; each serialized name equals its constant name, so incoming values
 * must match these uppercase strings exactly.
 */
package com.ixdadex.busapp.rest.models;

import com.google.gson.annotations.SerializedName;

public enum SeatStatusRep {
    @SerializedName("AVAILABLE")
    AVAILABLE,
    @SerializedName("PENDING")
    PENDING,
    @SerializedName("DISABLE")
    DISABLE,
    @SerializedName("CONFIRMED")
    CONFIRMED
}
