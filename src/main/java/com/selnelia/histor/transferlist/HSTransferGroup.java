/*
 * Holds one group of the transfer list; the count is a field of its own, so setGroupItemCount
 * changes it without touching the task list, and it need not match the list's size.
 */
package com.selnelia.histor.transferlist;

import java.util.List;

/**
 * A titled group of the transfer list ("transferring", "finished") with its item count and tasks.
 */
public class HSTransferGroup {
    private String groupName;
    private int groupItemCount;
    private List<HSTaskManageInfo> taskManageLists;

    public HSTransferGroup(String groupName, int groupItemCount, List<HSTaskManageInfo> taskManageLists) {
        this.groupName = groupName;
        this.groupItemCount = groupItemCount;
        this.taskManageLists = taskManageLists;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getGroupItemCount() {
        return groupItemCount;
    }

    public void setGroupItemCount(int groupItemCount) {
        this.groupItemCount = groupItemCount;
    }

    /**
     * Returns the same list the constructor was given, not a copy.
     */
    public List<HSTaskManageInfo> getTaskManageLists() {
        return taskManageLists;
    }
}
