/*
 * Query result callback that passes an int type and a raw, untyped List.
 */
package com.selnelia.histor.interfaces;

import java.util.List;

public interface OnDataCallBack {
    void queryFinish(int type, List list);
}
