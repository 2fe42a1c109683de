package com.ixdadex.busapp.widgets;

public class ItemTypeOne {
    final InvoiceAdapter owner;
    public long typeCode;

    public ItemTypeOne(InvoiceAdapter adapter) {
        this.owner = adapter;
        // Type code 1 for this item kind; ItemTypeTwo uses 2.
        typeCode = 1L;
    }
}
