/*
 * Declares one no-argument method, setNaviPath, with no data passed.
 */
package com.selnelia.histor.interfaces;

public interface IFileNavi {
    void setNaviPath();
}
