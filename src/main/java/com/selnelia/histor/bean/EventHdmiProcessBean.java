/*
 * Carries one file read/write progress update as three ints, each with a getter and setter; all
 * three read 0 until set.
 */
package com.selnelia.histor.bean;

public class EventHdmiProcessBean {
    private int cur_process;//当前文件读写进度
    private int media_type;//文件类型
    private int total_len;//总文件进度

    public int getTotal_len() {
        return total_len;
    }

    public void setTotal_len(int total_len) {
        this.total_len = total_len;
    }

    public int getCur_process() {
        return cur_process;
    }

    public void setCur_process(int cur_process) {
        this.cur_process = cur_process;
    }

    public int getMedia_type() {
        return media_type;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }
}
