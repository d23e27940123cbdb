/*
 * Mutable holder that pairs one transfer task (TransferInfo) with two flags, internalTask and
 * selected, both false until set; it has no logic and checks nothing, so a null task is kept as
 * given.
 */
package com.selnelia.histor.transferlist;

import com.selnelia.histor.transferlist.transfer.TransferInfo;

public class HSTaskManageInfo {
    private TransferInfo transferInfo;
    private boolean internalTask;
    private boolean selected;

    public TransferInfo getTransferInfo() {
        return transferInfo;
    }

    public void setTransferInfo(TransferInfo transferInfo) {
        this.transferInfo = transferInfo;
    }

    public boolean isInternalTask() {
        return internalTask;
    }

    public void setInternalTask(boolean internalTask) {
        this.internalTask = internalTask;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
