/*
 * Only two groups are defined, FEMALE_ONLY and MALE_ONLY.
 */
package com.ixdadex.busapp.rest.models;

/**
 * Seats kept for one group of travellers.
 */
public enum TravellerGroupType {
    FEMALE_ONLY,
    MALE_ONLY
}
