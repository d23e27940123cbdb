package com.selnelia.histor.h100.CachePolicy;

import android.content.ContentValues;
import android.database.Cursor;

import com.selnelia.histor.db.HSDBHelper;

/**
 * Records in cache_table which device images have been saved to the phone: the local path, the
 * URL it came from and the device's modify time of the image.
 */
public class HSCachePolicyDao {
    private static final String TABLE = HSDBHelper.TABLE_CACHE_NAME;
    private static final HSCachePolicyDao INSTANCE = new HSCachePolicyDao();

    public static HSCachePolicyDao getInstance() {
        return INSTANCE;
    }

    public void insert(String imagePath, String imageUrl, String modifyTime) {
        ContentValues values = new ContentValues();
        values.put("image_path", imagePath);
        values.put("image_url", imageUrl);
        values.put("modify_time", modifyTime);
        HSDBHelper.lock.lock();
        try {
            HSDBHelper.getInstance().getWritableDatabase().delete(TABLE, "image_path=?", new String[]{imagePath});
            HSDBHelper.getInstance().getWritableDatabase().insert(TABLE, null, values);
        } finally {
            HSDBHelper.lock.unlock();
        }
    }

    /** The URL recorded for this path, or null when the path is not recorded. */
    public String queryByPath(String imagePath) {
        HSDBHelper.lock.lock();
        Cursor c = null;
        try {
            c = HSDBHelper.getInstance().getReadableDatabase().query(TABLE, new String[]{"image_url"},
                    "image_path=?", new String[]{imagePath}, null, null, null, "1");
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            if (c != null) c.close();
            HSDBHelper.lock.unlock();
        }
    }

    public void deleteAll() {
        HSDBHelper.lock.lock();
        try {
            HSDBHelper.getInstance().getWritableDatabase().delete(TABLE, null, null);
        } finally {
            HSDBHelper.lock.unlock();
        }
    }
}
