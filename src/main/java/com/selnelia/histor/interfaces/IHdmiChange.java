/*
 * Two-outcome callback: success passes a resource id, failure passes an error code.
 */
package com.selnelia.histor.interfaces;

public interface IHdmiChange {
    void hdmiStatusSucc(int resId);

    void hdmiStatusFail(int errorCode);
}
