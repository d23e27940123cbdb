/*
 * Reply to a task request: a list of statuses, each giving the atid and mode it refers to, plus an
 * integer code, task id and task status. All fields are read-only and read null or 0 when missing.
 */
package com.selnelia.histor.bean.h100;

import java.util.List;

public class HSTaskResponse {
    private List<TaskStatusBean> taskStatus;

    public List<TaskStatusBean> getTaskStatus() {
        return taskStatus;
    }

    public static class TaskStatusBean {
        private String atid;
        private int code;
        private int mode;
        private int taskId;
        private int taskStatus;

        public String getAtid() {
            return atid;
        }

        public int getCode() {
            return code;
        }

        public int getMode() {
            return mode;
        }

        public int getTaskId() {
            return taskId;
        }

        public int getTaskStatus() {
            return taskStatus;
        }

    }
}
