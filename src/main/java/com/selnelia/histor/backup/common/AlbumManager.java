package com.selnelia.histor.backup.common;

import android.database.Cursor;
import android.provider.MediaStore;

import com.selnelia.histor.backup.bean.AlbumInfo;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The phone albums chosen for album backup, kept in the settings under Constants.SELECTALBUM.
 * Until a choice has been saved, every album of the phone's pictures is backed up; a saved empty
 * choice backs up none (HSPhoneAlbumBackupManager reads an empty selection as nothing to do).
 */
public class AlbumManager {
    private static final String TAG = "AlbumManager";
    private static AlbumManager instance;

    public static synchronized AlbumManager getInstance() {
        if (instance == null) {
            instance = new AlbumManager();
        }
        return instance;
    }

    public ArrayList<AlbumInfo> getSelectAlbums() {
        if ("".equals(SharedPreferencesUtil.getParam(HSApplication.getContext(), Constants.SELECTALBUM, ""))) {
            return allAlbums();
        }
        return new ArrayList<>(SharedPreferencesUtil.getTList(HSApplication.getContext(), Constants.SELECTALBUM, AlbumInfo.class));
    }

    private ArrayList<AlbumInfo> allAlbums() {
        Set<String> ids = new LinkedHashSet<>();
        try (Cursor c = HSApplication.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_ID}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                if (c.getString(0) != null) {
                    ids.add(c.getString(0));
                }
            }
        } catch (Exception e) {
            KLog.e(TAG, "album query failed " + e);
        }
        ArrayList<AlbumInfo> albums = new ArrayList<>();
        for (String id : ids) {
            AlbumInfo info = new AlbumInfo();
            info.setBucketId(id);
            albums.add(info);
        }
        return albums;
    }
}
