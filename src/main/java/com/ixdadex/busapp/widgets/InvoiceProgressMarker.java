package com.ixdadex.busapp.widgets;

/**
 * Item for the invoice list's progress row; its fixed id differs from the load-more marker's, so
 * the two rows stay distinct.
 */
public class InvoiceProgressMarker {
    final InvoiceAdapter owner;
    public long itemId;

    public InvoiceProgressMarker(InvoiceAdapter adapter) {
        this.owner = adapter;
        // Item id 2 for the progress row; InvoiceLoadMoreMarker uses 1.
        itemId = 2L;
    }
}
