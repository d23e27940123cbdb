/*
 * Holds three task groups, each a TaskList wrapping one list_cm of HSTaskListItemBean entries. No
 * setters or initializers exist, so any group that is not filled in stays null and its getter
 * returns null.
 */
package com.selnelia.histor.bean;

import java.util.List;

public class HSTaskListBean {

    public static class TaskList {
        private List<HSTaskListItemBean> list_cm;

        public List<HSTaskListItemBean> getList_cm() {
            return list_cm;
        }
    }
    private TaskList run_list;
    private TaskList wait_list;
    private TaskList done_list;

    public TaskList getRun_list() {
        return run_list;
    }

    public TaskList getWait_list() {
        return wait_list;
    }

    public TaskList getDone_list() {
        return done_list;
    }

}
