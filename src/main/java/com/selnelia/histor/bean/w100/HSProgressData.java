/*
 * Read-only progress report for a task_id, with complete_size as a long; finish stays false unless
 * the filled data sets it true.
 */
package com.selnelia.histor.bean.w100;

public class HSProgressData {
    private long complete_size;
    private int task_id;
    private boolean finish;

    public long getComplete_size() {
        return complete_size;
    }

    public int getTask_id() {
        return task_id;
    }

    public boolean isFinish() {
        return finish;
    }

}
