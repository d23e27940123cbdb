package com.selnelia.histor.filesmodel.h100i.local.frame;

import android.database.Cursor;

import com.selnelia.histor.filesmodel.h100i.local.HSLocalDataSource;

/** Rows of frame_local_table: a stored frame list of a device's category page. */
public class HSFrameLocalDao {
    private static HSFrameLocalDao instance;

    public static synchronized HSFrameLocalDao getInstance() {
        if (instance == null) {
            instance = new HSFrameLocalDao();
        }
        return instance;
    }

    /** When the stored frame list was taken, or -1 when there is none. */
    public long queryMTime(String sn, int type, int mode, String albumId) {
        HSLocalDataSource.lock.lock();
        Cursor c = null;
        try {
            c = HSLocalDataSource.getDBHelper().getReadableDatabase().query(HSLocalDataSource.TABLE_FRAME,
                    new String[]{"mtime"}, "sn=? and type=? and mode=? and album_id=?",
                    new String[]{sn, String.valueOf(type), String.valueOf(mode), albumId}, null, null, null, "1");
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            if (c != null) c.close();
            HSLocalDataSource.lock.unlock();
        }
    }

    public void deleteDevice(String sn) {
        HSLocalDataSource.lock.lock();
        try {
            HSLocalDataSource.getDBHelper().getWritableDatabase().delete(HSLocalDataSource.TABLE_FRAME, "sn=?", new String[]{sn});
        } finally {
            HSLocalDataSource.lock.unlock();
        }
    }
}
