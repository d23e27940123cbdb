/*
 * Orders file list entries by the sort mode given at construction, with compare dispatching to one
 * helper per mode. The name and time helpers put entries whose menu file type is 1 ahead of all
 * others and sort within each group. The number mode compares the leading digit run of each
 * trimmed name. The time-down-only mode ignores the type and reads modification times from the
 * file system. A mode with no case in the switch makes every pair equal.
 */
package com.selnelia.histor.ui.core.common;

import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.utils.RegexUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<HSFileItemForOperation> {

    /**
     * Read by compare on every call to pick the helper; a null value here makes the enum switch
     * throw a NullPointerException.
     */
    protected HSFileManager.SortMode mSortMode;

    public FileComparator(HSFileManager.SortMode sortMode) {
        mSortMode = sortMode;
    }

    @Override
    public int compare(HSFileItemForOperation file1, HSFileItemForOperation file2) {
        switch (mSortMode) {
            case SORT_TYPE_BY_NAME_UP:
                return sortByNameUp(file1, file2);
            case SORT_TYPE_BY_NAME_DOWN:
                return sortByNameDown(file1, file2);
            case SORT_TYPE_BY_TIME_UP:
                return sortByTimeUp(file1, file2);
            case SORT_TYPE_BY_TIME_DOWN:
                return sortByTimeDown(file1, file2);
            case SORT_TYPE_BY_NUMBER_UP:
                // The double difference is truncated to int, so the caller gets its sign and whole
                // part; names "12a" and "3b" give 9.
                return (int) sortNumber(file1, file2);
            case SORT_TYPE_BY_TIME_DOWN_ONLY:
                return sortByTimeDownOnly(file1, file2);
        }
        // Reached only for a mode with no case above; every pair then ranks equal, and a stable
        // sort keeps its input order.
        return 0;
    }

    /**
     * 仅按照修改时间降序排列文件
     */
    private int sortByTimeDownOnly(HSFileItemForOperation file1, HSFileItemForOperation file2) {
        // Times come from the file system at the item's path, not from its stored modify date, so
        // a missing file reports 0 and sorts after existing ones.
        File f1 = new File(file1.getFileItem().getFilePath());
        File f2 = new File(file2.getFileItem().getFilePath());

        // Only the sign of the long difference is used, so large gaps never overflow the int
        // result; a newer f1 gives a positive mes and returns -1.
        long mes = f1.lastModified() - f2.lastModified();

        if (mes == 0) {
            return 0;
        }

        if (mes > 0) {
            return -1;
        } else {
            return 1;
        }

    }

    /**
     * 按照修改时间降序排列文件夹和文件
     */
    private int sortByTimeDown(HSFileItemForOperation file1, HSFileItemForOperation file2) {
        // Type 1 entries go first; within each group the newer modify date comes first, so dates
        // 200 and 100 give mes 100 and return -1.
        if (file1.getFileItem().getMenuFileType() == 1) {
            if (file2.getFileItem().getMenuFileType() == 1) {
                long mes = file1.getFileItem().getModifyDate() - file2.getFileItem().getModifyDate();

                if (mes == 0) {
                    return 0;
                }

                if (mes > 0) {
                    return -1;
                } else {
                    return 1;
                }
            } else {
                return -1;
            }
        } else {
            if (file2.getFileItem().getMenuFileType() == 1) {
                return 1;
            } else {
                long mes = file1.getFileItem().getModifyDate() - file2.getFileItem().getModifyDate();

                if (mes == 0) {
                    return 0;
                }

                if (mes > 0) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }
    }

    /**
     * 按照修改时间升序排列文件夹和文件
     */
    private int sortByTimeUp(HSFileItemForOperation file1, HSFileItemForOperation file2) {
        // Ascending within each group. When file1 is type 1, both a negative mes and a type
        // mismatch fall through to the shared -1.
        if (file1.getFileItem().getMenuFileType() == 1) {
            if (file2.getFileItem().getMenuFileType() == 1) {
                long mes = file1.getFileItem().getModifyDate() - file2.getFileItem().getModifyDate();

                if (mes == 0) {
                    return 0;
                }

                if (mes > 0) {
                    return 1;
                }
            }
            return -1;
        } else {
            if (file2.getFileItem().getMenuFileType() == 1) {
                return 1;
            } else {
                long mes = file1.getFileItem().getModifyDate() - file2.getFileItem().getModifyDate();

                if (mes == 0) {
                    return 0;
                }

                if (mes > 0) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }
    }

    /**
     * 按照名称降序排列文件夹和文件
     */
    private int sortByNameDown(HSFileItemForOperation file1, HSFileItemForOperation file2) {
        String name1 = file1.getFileItem().getFileName();
        String name2 = file2.getFileItem().getFileName();

        // Negating reverses the name order within each group only; the type checks below still
        // keep type 1 entries in front.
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

    /**
     * 按照名称升序排列文件夹和文件
     */
    private int sortByNameUp(HSFileItemForOperation file1, HSFileItemForOperation file2) {
        String name1 = file1.getFileItem().getFileName();
        String name2 = file2.getFileItem().getFileName();

        // Both names pass through ToolUtils.getPingYin before String.compareTo, so the order
        // follows that converted text rather than the raw name.
        int compare = ToolUtils.getPingYin(name1).compareTo(ToolUtils.getPingYin(name2));

        if (file1.getFileItem().getMenuFileType() == 1) {
            if (file2.getFileItem().getMenuFileType() == 1) {
                return compare;
            }
            return -1;
        } else {
            if (file2.getFileItem().getMenuFileType() == 1) {
                return 1;
            } else {
                return compare;
            }
        }
    }

    /**
     * Collects the characters at the start of each trimmed name that RegexUtil.isNumber accepts
     * one at a time, stopping at the first it rejects; if it accepts each digit, "10abc" yields
     * "10" and "abc" yields an empty string.
     */
    private double sortNumber(HSFileItemForOperation file1, HSFileItemForOperation file2) {
        String digits1 = "";
        String digits2 = "";
        char[] nameChars1 = file1.getFileItem().getFileName().trim().toCharArray();
        char[] nameChars2 = file2.getFileItem().getFileName().trim().toCharArray();
        for (int i = 0; i < nameChars1.length; i++) {
            if (RegexUtil.isNumber(Character.toString(nameChars1[i]))) {
                digits1 = digits1 + nameChars1[i];
            } else {
                break;
            }
        }
        for (int i = 0; i < nameChars2.length; i++) {
            if (RegexUtil.isNumber(Character.toString(nameChars2[i]))) {
                digits2 = digits2 + nameChars2[i];
            } else {
                break;
            }
        }
        // A name without such a prefix sorts after one with it, and two such names compare equal.
        // If parsing throws, the fixed 1000000 is returned, so the first argument is treated as greater.
        double diff = 1000000;
        try {
            if (ToolUtils.isEmpty(digits1) || ToolUtils.isEmpty(digits2)) {
                diff = (ToolUtils.isEmpty(digits1) ? 1 : 0) - (ToolUtils.isEmpty(digits2) ? 1 : 0);
            } else {
                // Both prefixes are parsed as numbers, so "007" and "7" compare equal, and "20"
                // sorts after "3" instead of before it as text would.
                diff = Double.parseDouble(digits1) - Double.parseDouble(digits2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diff;
    }
}
