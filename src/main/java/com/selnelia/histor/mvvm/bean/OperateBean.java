/*
 * Pairs a map from each bottom operation (copy, move, download, delete, more) to one of five
 * display states with an array of label texts; the setters store the caller's map and array
 * references rather than copies.
 */
package com.selnelia.histor.mvvm.bean;

import java.util.HashMap;

public class OperateBean {
    private HashMap<OPERATE_BOTTOM, OPERATE_BOTTOM_VISIBLE> operateState;
    private String[] operateText;

    public HashMap<OPERATE_BOTTOM, OPERATE_BOTTOM_VISIBLE> getOperateState() {
        return operateState;
    }

    public void setOperateState(HashMap<OPERATE_BOTTOM, OPERATE_BOTTOM_VISIBLE> operateState) {
        this.operateState = operateState;
    }

    public String[] getOperateText() {
        return operateText;
    }

    public void setOperateText(String[] operateText) {
        this.operateText = operateText;
    }

    public enum OPERATE_BOTTOM {
        COPY, MOVE, DOWNLOAD, DELETE, MORE
    }

    public enum OPERATE_BOTTOM_VISIBLE {
        VISIBLE, GONE, INVISIBLE, ENABLE, DISABLE
    }
}
