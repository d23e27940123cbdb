/*
 * One task entry: an action, source and target strings, an int id, a status code, a completion
 * time and a use value.
 */
package com.selnelia.histor.bean;

public class HSTaskListItemBean {
    private String action;
    private long done_time;
    private String from;
    private int task_id;
    private int task_status;
    private String to;
    private long use;

    public String getAction() {
        return action;
    }

    public long getDone_time() {
        return done_time;
    }

    public String getFrom() {
        return from;
    }

    public int getTask_id() {
        return task_id;
    }

    public int getTask_status() {
        return task_status;
    }

    public String getTo() {
        return to;
    }

    public long getUse() {
        return use;
    }

    /**
     * use is the only field with a setter, so it alone can be changed after the object is built.
     */
    public void setUse(long use) {
        this.use = use;
    }

}
