/*
 * Plain holder with no logic: a header flag, an expand flag, a disk type, an item count and one
 * HSTaskProtectItemBean, each stored and returned as given.
 */
package com.selnelia.histor.transferlist.dataprotect;

public class HSTaskManageBAndPBean {
    private String diskType;
    private int headerItems;
    private HSTaskProtectItemBean hSTaskProtectItemBean;
    private boolean expand;
    /**
     * Nothing here ties header to the other fields; a row can hold a task item and have header set
     * to true at once.
     */
    private boolean header;

    public String getDiskType() {
        return diskType;
    }

    public void setDiskType(String diskType) {
        this.diskType = diskType;
    }

    public int getHeaderItems() {
        return headerItems;
    }

    public void setHeaderItems(int headerItems) {
        this.headerItems = headerItems;
    }

    public HSTaskProtectItemBean gethSTaskProtectItemBean() {
        return hSTaskProtectItemBean;
    }

    public void sethSTaskProtectItemBean(HSTaskProtectItemBean hSTaskProtectItemBean) {
        this.hSTaskProtectItemBean = hSTaskProtectItemBean;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

}
