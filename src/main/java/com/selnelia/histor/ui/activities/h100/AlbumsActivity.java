/*
 * Loads the phone's image buckets in the background with PhotoUpAlbumHelper and shows them in a
 * RecyclerView. A bucket is marked selected when its bucket id is among AlbumManager's saved
 * albums. Each checkbox change updates that bucket, rewrites the whole saved selection and sets a
 * flag. onDestroy starts an automatic backup only when that flag was set.
 */
package com.selnelia.histor.ui.activities.h100;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.backup.HSPhoneAlbumBackupManager;
import com.selnelia.histor.backup.bean.AlbumInfo;
import com.selnelia.histor.backup.bean.PhotoUpImageBucket;
import com.selnelia.histor.backup.common.AlbumManager;
import com.selnelia.histor.backup.common.PhotoUpAlbumHelper;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.ui.adapters.h100.AlbumsAdapter;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the phone albums that album backup copies to the device (storage management,
 * "choose albums"). The choice is saved under Constants.SELECTALBUM, read by AlbumManager; a
 * changed choice starts a backup run on leaving.
 */
public class AlbumsActivity extends BaseActivity {

    private AlbumsAdapter mAdapter;
    /**
     * Starts empty, so checkbox events that arrive before the buckets have loaded fail the range
     * check and are ignored.
     */
    private List<PhotoUpImageBucket> mBuckets = new ArrayList<>();
    /**
     * Set on the first saved change and never cleared, so switching an album on and back off still
     * starts a backup on leaving.
     */
    private boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums);
        initBaseActivity();
        setCenterTitle(R.string.choose_backup_album);
        RecyclerView rvAlbums = (RecyclerView) findViewById(R.id.rv_albums);
        rvAlbums.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AlbumsAdapter(this);
        rvAlbums.setAdapter(mAdapter);
        mAdapter.setOnCheckedChangeListener((position, isChecked) -> {
            // Skips out-of-range positions and changes to the state a bucket already has, such as
            // a rebound row reporting its current state, so only real changes are saved.
            if (position < 0 || position >= mBuckets.size() || mBuckets.get(position).isSelected() == isChecked) {
                return;
            }
            mBuckets.get(position).setSelected(isChecked);
            saveSelection();
        });
        PhotoUpAlbumHelper helper = new PhotoUpAlbumHelper();
        helper.init(this, null);
        // The callback may come after the user has left; a null list or a finishing activity
        // leaves the screen as it is.
        helper.setGetAlbumList(buckets -> {
            if (buckets == null || isFinishing()) {
                return;
            }
            // Saved albums are matched by bucket id only; a saved id with no bucket on the phone
            // simply selects nothing.
            List<String> selected = new ArrayList<>();
            for (AlbumInfo album : AlbumManager.getInstance().getSelectAlbums()) {
                selected.add(album.getBucketId());
            }
            for (PhotoUpImageBucket bucket : buckets) {
                bucket.setSelected(selected.contains(bucket.getBucketId()));
            }
            // The loaded list replaces the field, so the adapter shows the same list that checkbox
            // positions index into.
            mBuckets = buckets;
            mAdapter.setArrayList(mBuckets);
            mAdapter.notifyDataSetChanged();
        });
        helper.execute(true);
    }

    private void saveSelection() {
        // The stored list is rebuilt from scratch each time and holds only the bucket ids of
        // selected buckets; with none selected, an empty list is stored.
        List<AlbumInfo> albums = new ArrayList<>();
        for (PhotoUpImageBucket bucket : mBuckets) {
            if (bucket.isSelected()) {
                AlbumInfo info = new AlbumInfo();
                info.setBucketId(bucket.getBucketId());
                albums.add(info);
            }
        }
        SharedPreferencesUtil.setTList(this, Constants.SELECTALBUM, albums);
        changed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (changed) {
            HSPhoneAlbumBackupManager.getInstance().autoBackup();
        }
    }
}
