package com.ixdadex.busapp.widgets;

public class ItemTypeTwo {
    final InvoiceAdapter owner;
    public long typeCode;

    public ItemTypeTwo(InvoiceAdapter adapter) {
        this.owner = adapter;
        // Type code 2 for this item kind; ItemTypeOne uses 1.
        typeCode = 2L;
    }
}
