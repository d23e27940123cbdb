/*
 * Carries an album id, an integer tag, a status flag and a TransferInfo. Only setters are
 * declared, so the fields can be set here but not read back through this class.
 */
package com.selnelia.histor.h100.babyAlbum.upload;

import com.selnelia.histor.transferlist.transfer.TransferInfo;

public class BabyEventInf {
    private String ablumId;

    public void setAblumId(String ablumId) {
        this.ablumId = ablumId;
    }

    private int infoTag;
    private boolean taskStatus;
    private TransferInfo transferInfo;

    public void setInfoTag(int infoTag) {
        this.infoTag = infoTag;
    }

    public void setTaskStatus(boolean taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setTransferInfo(TransferInfo transferInfo) {
        this.transferInfo = transferInfo;
    }

}
