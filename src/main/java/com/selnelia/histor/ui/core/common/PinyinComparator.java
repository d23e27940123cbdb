/*
 * Orders file entries by the ToolUtils.getPingYin form of their names in descending order, keeping
 * entries whose menu file type is 1 ahead of all others whatever that direction; it gives the same
 * result as FileComparator's name-descending mode.
 */
package com.selnelia.histor.ui.core.common;

import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.utils.ToolUtils;

import java.util.Comparator;

public class PinyinComparator implements Comparator<HSFileItemForOperation> {

    @Override
    public int compare(HSFileItemForOperation file1, HSFileItemForOperation file2) {
        String name1 = file1.getFileItem().getFileName();
        String name2 = file2.getFileItem().getFileName();
        // Multiplying by -1 flips the name order only within a group; the type checks below decide
        // every mixed pair.
        int compare = (ToolUtils.getPingYin(name1).compareTo(ToolUtils.getPingYin(name2))) * -1;
        if (file1.getFileItem().getMenuFileType() == 1) {
            if (file2.getFileItem().getMenuFileType() == 1) {
                return compare;
            }
            return -1;
        } else {
            if (file2.getFileItem().getMenuFileType() == 1) {
                return 1;
            }
            return compare;
        }
    }
}
