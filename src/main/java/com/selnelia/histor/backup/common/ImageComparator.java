package com.selnelia.histor.backup.common;

import com.selnelia.histor.backup.bean.PhotoUpImageItem;

import java.util.Comparator;

/**
 * Orders album items oldest first by modify time, so a backup goes forward in time.
 */
public class ImageComparator implements Comparator<PhotoUpImageItem> {
    @Override
    public int compare(PhotoUpImageItem a, PhotoUpImageItem b) {
        return Long.compare(a.getModifyDate(), b.getModifyDate());
    }
}
