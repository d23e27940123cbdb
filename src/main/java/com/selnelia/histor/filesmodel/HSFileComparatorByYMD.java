/*
 * Sorts items by modification date alone, newest first, without the type-1 grouping the other
 * comparators use.
 */
package com.selnelia.histor.filesmodel;

import com.selnelia.histor.bean.HSFileItemForOperation;

import java.util.Comparator;

public class HSFileComparatorByYMD implements Comparator<HSFileItemForOperation> {

    /**
     * Example: dates 5 and 3 give -1, so the item dated 5 sorts first.
     */
    public int compare(HSFileItemForOperation object1,HSFileItemForOperation object2) {
        long date1 = object1.getFileItem().getModifyDate();
        long date2 = object2.getFileItem().getModifyDate();

        String YMDDate1 = String.valueOf(date1);
        String YMDDate2 = String.valueOf(date2);

        // Compares the modification times numerically in descending order.
        return (date2 < date1) ? -1 : ((date2 == date1) ? 0 : 1);
    }
}
