/*
 * Orders items so that those with menu file type 1 come before all others. Within each group,
 * names sort in reverse String.compareTo order, for example "b" before "a". Both names must be
 * non-null, since compareTo is called on the first name with the second.
 */
package com.selnelia.histor.filesmodel;

import com.selnelia.histor.bean.HSFileItemForOperation;

import java.util.Comparator;

/**
 * 比较类: 根据文件名排序
 *
 */
public class HSFileComparatorByName implements Comparator<HSFileItemForOperation> {

    @Override
    public int compare(HSFileItemForOperation object1, HSFileItemForOperation object2) {
        String name1 = object1.getFileItem().getFileName();
        String name2 = object2.getFileItem().getFileName();

        int fileNameCompare = name1.compareTo(name2);

        // Type 1 wins regardless of name; names decide only when both items are in the same group.
        if (object1.getFileItem().getMenuFileType() == 1) {
            if (object2.getFileItem().getMenuFileType() == 1) {
                return fileNameCompare * (-1);
            } else {
                return -1;
            }
        } else {

            if (object2.getFileItem().getMenuFileType() == 1) {
                return 1;
            } else {
                return fileNameCompare * (-1);
            }


        }
    }
}
