/*
 * Read-only holder for a list of disk entries, each with diskForm, smartStatus and type as text.
 * No setters or constructors exist, so the fields get values only by direct field access.
 */
package com.selnelia.histor.bean.h100;

import java.util.List;

public class HSHardDiskManagementBeanList {
    private List<HSHardDiskManagementBean> disk_list;

    /**
     * Returns null until the list field has been filled.
     */
    public List<HSHardDiskManagementBean> getDisk_list() {
        return disk_list;
    }

    public static class HSHardDiskManagementBean {
        private String diskForm;
        private String smartStatus;
        private String type;

        public String getDiskForm() {
            return diskForm;
        }

        public String getSmartStatus() {
            return smartStatus;
        }

        public String getType() {
            return type;
        }

    }
}
