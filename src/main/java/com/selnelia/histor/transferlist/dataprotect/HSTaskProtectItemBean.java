/*
 * Holds one data-protection task (action, path, sizes, status, error tag, done time, user) and
 * orders tasks by done time, newest first, reading the text time as a number.
 */
package com.selnelia.histor.transferlist.dataprotect;

public class HSTaskProtectItemBean implements Comparable<HSTaskProtectItemBean> {

    public void setAction(String action) {
        this.action = action;
    }

    public void setComplete_size(long complete_size) {
        this.complete_size = complete_size;
    }

    public void setDone_time(String done_time) {
        this.done_time = done_time;
    }

    public void setErrorTag(int errorTag) {
        this.errorTag = errorTag;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public void setTask_status(int task_status) {
        this.task_status = task_status;
    }

    public void setTotal_size(long total_size) {
        this.total_size = total_size;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public int compareTo(HSTaskProtectItemBean other) {
        // Comparing other with this reverses the order: done times "200" and "100" put the 200
        // task first, and a task with no done time counts as 0 and goes after any positive time.
        return Long.compare(time(other.done_time), time(done_time));
    }

    /** done_time is a number in text; a task not yet done has none. */
    private static long time(String doneTime) {
        // Long.parseLong throws NumberFormatException for text that is not a whole number, so such
        // a done_time makes compareTo throw.
        return doneTime == null || doneTime.isEmpty() ? 0 : Long.parseLong(doneTime);
    }

    private String action;
    private long complete_size;
    private String done_time;
    private int errorTag;
    private String path;
    private int task_id;
    private int task_status;
    private long total_size;
    private String user;

    public String getAction() {
        return action;
    }

    public long getComplete_size() {
        return complete_size;
    }

    public String getDone_time() {
        return done_time;
    }

    public int getErrorTag() {
        return errorTag;
    }

    public String getPath() {
        return path;
    }

    public int getTask_id() {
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
