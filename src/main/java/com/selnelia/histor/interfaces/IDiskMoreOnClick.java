/*
 * Two callbacks: one gets a disk with a View, the other a disk list with one disk.
 */
package com.selnelia.histor.interfaces;

import android.view.View;

import java.util.List;

public interface IDiskMoreOnClick {
    void diskMoreOnClick(DiskBean diskBean, View view);

    void sendDiskList(List<? extends DiskBean> diskList, DiskBean diskBean);
}
