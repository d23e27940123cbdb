/*
 * Wraps one list of HSTaskProtectItemBean entries, held in list_cm and returned as held.
 */
package com.selnelia.histor.transferlist.dataprotect;

import java.util.List;

public class HSTaskProtectListInfoBean {
    private List<HSTaskProtectItemBean> list_cm;

    public List<HSTaskProtectItemBean> getList_cm() {
        return list_cm;
    }

}
