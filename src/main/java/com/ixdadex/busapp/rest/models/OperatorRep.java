/*
 * Holds an operator's id, display name and image URL.
 */
package com.ixdadex.busapp.rest.models;

public class OperatorRep {
    public String id;

    public String name;

    public String imageUrl;
}
