package com.selnelia.histor.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a file list shows, each wrapped for selection and operations.
 */
public class HSFileItemSet {

    private List<HSFileItemForOperation> fileItems = new ArrayList<>();

    public List<HSFileItemForOperation> getFileItems() {
        return fileItems;
    }

    public void setFileItems(List<HSFileItemForOperation> fileItems) {
        this.fileItems = fileItems;
    }

    public void setFileItems(ArrayList<HSFileItem> items) {
        List<HSFileItemForOperation> list = new ArrayList<>();
        for (HSFileItem item : items) {
            HSFileItemForOperation operation = new HSFileItemForOperation();
            operation.setFileItem(item);
            list.add(operation);
        }
        this.fileItems = list;
    }

    public void addAllFile(List<HSFileItemForOperation> items) {
        fileItems.addAll(items);
    }
}
