package com.selnelia.histor.filesmodel.h100i.remote;

/**
 * Receives the progress of a category query; the tag tells the listeners of one query apart.
 */
public abstract class HSCategoryDataListener {

    private final Object tag;

    public HSCategoryDataListener(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public abstract void onProgress(int startIndex, int endIndex);

    public abstract void onFailed();

    public abstract void onFinish();
}
