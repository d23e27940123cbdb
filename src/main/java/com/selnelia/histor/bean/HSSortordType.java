package com.selnelia.histor.bean;

/**
 * The sortord value the W100 list requests send: sort field and order.
 */
public enum HSSortordType {
    SortordCtime1_0("ctime1_0"),
    SortordMtime1_0("mtime1_0");

    private final String sortordType;

    HSSortordType(String sortordType) {
        this.sortordType = sortordType;
    }

    public String getSortordType() {
        return sortordType;
    }
}
