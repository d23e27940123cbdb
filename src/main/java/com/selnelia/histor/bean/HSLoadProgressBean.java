package com.selnelia.histor.bean;

/** Loading progress of a file list, posted on EventBus; loadTag says which loading it is about. */
public class HSLoadProgressBean {
    private String loadTag;

    public String getLoadTag() {
        return loadTag;
    }
}
