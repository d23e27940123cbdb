/*
 * Outgoing task request that callers build: they fill TaskListBean entries through setters and
 * attach the list with setTaskList. Each entry carries from, to, atid, action, uuid, and integer
 * mode and type. Only atid and mode can be read back, the same pair that each HSTaskResponse
 * status reports.
 */
package com.selnelia.histor.bean.h100;

import java.util.List;

public class HSTaskRequest {
    private List<TaskListBean> taskList;

    public List<TaskListBean> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<TaskListBean> taskList) {
        this.taskList = taskList;
    }

    public static class TaskListBean {
        private String from;
        private String to;

        public void setFrom(String from) {
            this.from = from;
        }

        public void setTo(String to) {
            this.to = to;
        }

        public int getMode() {
            return mode;
        }

        public void setAtid(String atid) {
            this.atid = atid;
        }

        private String atid;
        private String action;
        /**
         * mode and type stay 0 when their setters never run.
         */
        private int mode;
        private int type;
        private String uuid;

        public String getAtid() {
            return atid;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

    }
}
