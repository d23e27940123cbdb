package com.selnelia.histor.transferlist;

import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferInfo;

public class HSTaskManageInfo {
    private Object transferInfo;
    private boolean internalTask;
    private boolean selected;

    public Object getTransferInfo() {
        return transferInfo;
    }

    public void setTransferInfo(HSTransferInfo transferInfo) {
        this.transferInfo = transferInfo;
    }

    public void setTransferInfo(HSInternalTaskInfo transferInfo) {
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
