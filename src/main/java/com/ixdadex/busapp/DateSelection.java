/*
 * Pairs a chosen date with a DateType that says which date it is.
 */
package com.ixdadex.busapp;

import java.util.Date;

class DateSelection {

    public Date date;
    public DateType dateType;

}
