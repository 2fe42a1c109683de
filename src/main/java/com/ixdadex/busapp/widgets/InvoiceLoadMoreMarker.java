package com.ixdadex.busapp.widgets;

/**
 * Item for the invoice list's load-more row, tied to the adapter that created it and given a fixed
 * item id.
 */
public class InvoiceLoadMoreMarker {
    final InvoiceAdapter owner;
    public long itemId;

    public InvoiceLoadMoreMarker(InvoiceAdapter adapter) {
        this.owner = adapter;
        // Item id 1 for the load-more row; InvoiceProgressMarker uses 2.
        itemId = 1L;
    }
}
