/*
 * Orders items so that those with menu file type 1 come before all others. Within each group,
 * newer modification dates come first.
 */
package com.selnelia.histor.filesmodel;

import com.selnelia.histor.bean.HSFileItemForOperation;

import java.util.Comparator;

/**
 * 比较类: 根据修改时间排序
 *
 */
public class HSFileComparatorByTime implements Comparator<HSFileItemForOperation> {

    public int compare(HSFileItemForOperation object1, HSFileItemForOperation object2) {
        long date1 = object1.getFileItem().getModifyDate();
        long date2 = object2.getFileItem().getModifyDate();
        // date2 - date1 is positive when object2 is newer, and returning 1 then places object1
        // after it. Example: date1 100 and date2 200 give 100, so the result is 1 and object2
        // sorts first.
        long datetime = date2 - date1;


        if (object1.getFileItem().getMenuFileType() == 1) {
            if (object2.getFileItem().getMenuFileType() == 1) {
                if (datetime > 0) {
                    return 1;
                } else if (datetime < 0) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                return -1;
            }
        } else {

            if (object2.getFileItem().getMenuFileType() == 1) {
                return 1;
            } else {
                if (datetime > 0) {
                    return 1;
                } else if (datetime < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }


        }
    }
}
