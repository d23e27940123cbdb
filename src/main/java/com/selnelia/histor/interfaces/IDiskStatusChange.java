/*
 * Single callback that passes one DiskBean to the implementer.
 */
package com.selnelia.histor.interfaces;

public interface IDiskStatusChange {
    void sendDiskBean(DiskBean diskBean);
}
