/*
 * Describes one row of a task list. A row can be marked as a header with a name, item count and
 * expand state, as a footer with a visibility flag and message, or it can carry an HSBdTaskInfo,
 * along with a selected flag. Each setter changes only its own field, so isHeader and isFooter are
 * independent flags and both start false.
 */
package com.selnelia.histor.bean;

public class HSBdTaskManageInfo {
    private boolean isHeader;
    /**
     * Supplied by the caller and not counted from any list here; it defaults to 0.
     */
    private int headerItems;
    private boolean selected;
    private String headerName;
    private boolean isExpand;
    /**
     * Null until setBdTaskInfo is called; the setter stores the reference as given.
     */
    private HSBdTaskInfo bdTaskInfo;

    private boolean isFooter;

    private boolean isFlootVisiable;
    private String flootMessage;

    public boolean isFooter() {
        return isFooter;
    }

    public void setFooter(boolean footer) {
        isFooter = footer;
    }

    public boolean isFlootVisiable() {
        return isFlootVisiable;
    }

    public void setFlootVisiable(boolean flootVisiable) {
        isFlootVisiable = flootVisiable;
    }

    public String getFlootMessage() {
        return flootMessage;
    }

    public void setFlootMessage(String flootMessage) {
        this.flootMessage = flootMessage;
    }

    public HSBdTaskInfo getBdTaskInfo() {
        return bdTaskInfo;
    }

    public void setBdTaskInfo(HSBdTaskInfo bdTaskInfo) {
        this.bdTaskInfo = bdTaskInfo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public int getHeaderItems() {
        return headerItems;
    }

    public void setHeaderItems(int headerItems) {
        this.headerItems = headerItems;
    }

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
