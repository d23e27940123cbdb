package com.selnelia.histor.interfaces;

/**
 * A browser page that can show one disk's contents or the disk list.
 */
public interface ShowDiskDataAbs {
    void showDiskData(DiskBean diskBean);

    void hideDiskView();

    void showDiskView();
}
