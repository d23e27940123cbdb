/*
 * One saved folder view as CacheDataManager stacks it: the listing's items, the folder path, the
 * scroll state (position and offset), the selected item's position, the sort mode and one file
 * item. Only plain getters and setters, with no checks: ints stay 0 and references null until set.
 */
package com.selnelia.histor.h100.Cache;

import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import java.util.List;

public class CacheData {
    private List<HSFileItemForOperation> fileItems;
    private String path;
    private int position;
    private int selectItemPosition;
    private int offset;
    private int sortMode;
    private HSFileItem fileItem;

    public List<HSFileItemForOperation> getFileItems() {
        return fileItems;
    }

    /**
     * The list reference is kept as given, so later changes to the caller's list also change what
     * a restore sees.
     */
    public void setFileItems(List<HSFileItemForOperation> fileItems) {
        this.fileItems = fileItems;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSelectItemPosition() {
        return selectItemPosition;
    }

    public void setSelectItemPosition(int selectItemPosition) {
        this.selectItemPosition = selectItemPosition;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSortMode() {
        return sortMode;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    public HSFileItem getFileItem() {
        return fileItem;
    }

    public void setFileItem(HSFileItem fileItem) {
        this.fileItem = fileItem;
    }
}
