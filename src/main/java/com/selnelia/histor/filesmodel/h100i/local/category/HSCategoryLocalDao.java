package com.selnelia.histor.filesmodel.h100i.local.category;

import com.selnelia.histor.filesmodel.h100i.local.HSLocalDataSource;

/** Rows of category_local_table: the stored files of one frame of a device's category page. */
public class HSCategoryLocalDao {
    private static HSCategoryLocalDao instance;

    public static synchronized HSCategoryLocalDao getInstance() {
        if (instance == null) {
            instance = new HSCategoryLocalDao();
        }
        return instance;
    }

    public void deleteDevice(String sn) {
        HSLocalDataSource.lock.lock();
        try {
            HSLocalDataSource.getDBHelper().getWritableDatabase().delete(HSLocalDataSource.TABLE_CATEGORY, "sn=?", new String[]{sn});
        } finally {
            HSLocalDataSource.lock.unlock();
        }
    }
}
