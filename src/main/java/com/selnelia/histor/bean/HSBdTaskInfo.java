package com.selnelia.histor.bean;

public class HSBdTaskInfo {
    private long ctime;
    private long mtime;
    private int states;
    private Long taskId;
    private int weight;
    private int category;
    private long currentSize;
    private String errorcode;
    private int isdir;
    private String name;
    private int progress;
    private int speed;
    private long totalsize;
    private int type;

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public int getStates() {
        return states;
    }

    public void setStates(int states) {
        this.states = states;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public void setIsdir(int isdir) {
        this.isdir = isdir;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setTotalsize(long totalsize) {
        this.totalsize = totalsize;
    }

    public void setType(int type) {
        this.type = type;
    }

}
