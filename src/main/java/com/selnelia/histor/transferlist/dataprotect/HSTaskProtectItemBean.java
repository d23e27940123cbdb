package com.selnelia.histor.transferlist.dataprotect;

public class HSTaskProtectItemBean {
    private String action;
    private long complete_size;
    private long done_time;
    private int errorTag;
    private String path;
    private String task_id;
    private int task_status;
    private long total_size;
    private String user;

    public String getAction() {
        return action;
    }

    public long getComplete_size() {
        return complete_size;
    }

    public long getDone_time() {
        return done_time;
    }

    public int getErrorTag() {
        return errorTag;
    }

    public String getPath() {
        return path;
    }

    public String getTask_id() {
        return task_id;
    }

    public int getTask_status() {
        return task_status;
    }

    public long getTotal_size() {
        return total_size;
    }

    public String getUser() {
        return user;
    }

}
