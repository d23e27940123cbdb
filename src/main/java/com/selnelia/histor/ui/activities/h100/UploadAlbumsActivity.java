/*
 * Shows every image from the phone's albums in a grid for multiple selection. PhotoUpAlbumHelper
 * delivers the album buckets to a callback that appends their images to mImages, and the adapter
 * marks cells whose path is in mSelected. The boolean "ScreenShotPath" extra selects feedback
 * mode, where the chosen paths are appended to FeedbackPictureManager's list. Otherwise they are
 * queued as uploads through HSH100DBTransferUploadManager into the baby album at HSApplication's
 * current index.
 */
package com.selnelia.histor.ui.activities.h100;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.bean.PhotoUpImageBucket;
import com.selnelia.histor.backup.bean.PhotoUpImageItem;
import com.selnelia.histor.backup.common.PhotoUpAlbumHelper;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.feedback.FeedbackPictureManager;
import com.selnelia.histor.feedback.bean.FeedbackPictureBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.h100.babyAlbum.data.beans.BabyAlbumBean;
import com.selnelia.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures of the phone's albums. With "ScreenShotPath" (feedback) they are added to the
 * feedback pictures (at most four in all); with "fromBabyPhotos" they are uploaded into the
 * current baby album of the device.
 */
public class UploadAlbumsActivity extends BaseActivity {
    /**
     * The cap counts pictures already in the feedback list together with those picked on this
     * screen.
     */
    private static final int MAX_FEEDBACK_PICTURES = 4;

    private final List<PhotoUpImageItem> mImages = new ArrayList<>();
    /**
     * Selected image paths in tap order; the first one also supplies the local folder for the
     * upload.
     */
    private final List<String> mSelected = new ArrayList<>();
    private boolean isFeedback;
    private ImageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_albums);
        initBaseActivity();
        isFeedback = getIntent().getBooleanExtra("ScreenShotPath", false);
        setCenterTitle(R.string.choose_picture);
        setRightBtn(0, isFeedback ? R.string.confirm : R.string.upload);
        GridView gvImages = (GridView) findViewById(R.id.gv_images);
        mAdapter = new ImageAdapter();
        gvImages.setAdapter(mAdapter);
        gvImages.setOnItemClickListener((parent, view, position, id) -> {
            String path = mImages.get(position).getImagePath();
            // A tap on a selected cell deselects it, and deselecting is allowed even at the limit.
            if (mSelected.contains(path)) {
                mSelected.remove(path);
            } else if (isFeedback && FeedbackPictureManager.getFeedList().size() + mSelected.size() >= MAX_FEEDBACK_PICTURES) {
                ToastUtil.showShortToast(getString(R.string.picture_count_limit, MAX_FEEDBACK_PICTURES));
            } else {
                mSelected.add(path);
            }
            mAdapter.notifyDataSetChanged();
        });
        PhotoUpAlbumHelper helper = new PhotoUpAlbumHelper();
        helper.init(this, null);
        helper.setGetAlbumList(buckets -> {
            // A null result, or one arriving while the activity closes, is ignored.
            if (buckets == null || isFinishing()) {
                return;
            }
            for (PhotoUpImageBucket bucket : buckets) {
                // Images from all buckets are joined in bucket order into one grid.
                mImages.addAll(bucket.getImageList());
            }
            mAdapter.notifyDataSetChanged();
        });
        helper.execute(true);
    }

    @Override
    public void onTopBarClickRight() {
        if (mSelected.isEmpty()) {
            ToastUtil.showShortToast(R.string.select_no_file_tip);
            return;
        }
        if (isFeedback) {
            for (String path : mSelected) {
                FeedbackPictureBean bean = new FeedbackPictureBean();
                bean.setPath(path);
                // File.length returns 0 for a path that no longer exists.
                bean.setSize(new File(path).length());
                FeedbackPictureManager.getFeedList().add(bean);
            }
            // In feedback mode nothing is uploaded; the chosen pictures stay in the shared
            // feedback list.
            finish();
            return;
        }
        List<BabyAlbumBean> albums = HSApplication.getInstance().getBabyAlbumBeanList();
        int index = HSApplication.getInstance().getCurrentBabyAlbumIndex();
        String albumId = HSApplication.getInstance().getCurrentBabyAblumId();
        // The album list, the index within its bounds and a non-empty album id must all be
        // present. Otherwise nothing is queued and a failure toast is shown.
        if (albums == null || index < 0 || index >= albums.size() || albumId == null || albumId.isEmpty()) {
            ToastUtil.showShortToast(R.string.operation_fail);
            return;
        }
        List<HSFileItemForOperation> items = new ArrayList<>();
        for (String path : mSelected) {
            // Paths that do not convert to a file item are skipped without notice.
            HSFileItemForOperation item = HSFileUtil.localPath2FileItemForOperation(path);
            if (item != null) {
                items.add(item);
            }
        }
        // The folder of the first selected path is passed for the whole batch, even if other picks
        // lie in other folders.
        String localDir = new File(mSelected.get(0)).getParent();
        HSApplication.CURRENT_TASK_FRAGMENT = "upload";
        // Queues all items with the default upload path, together with the album's id and the name
        // of the album at the current index.
        new HSH100DBTransferUploadManager().saveData(this, items, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH, localDir,
                albumId, albums.get(index).getName());
        ToastUtil.showShortToast(R.string.add_task_success);
        finish();
    }

    /**
     * Reads mImages and mSelected directly, so the grid refreshes only when notifyDataSetChanged
     * is called after they change.
     */
    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_upload_album_image, parent, false);
            }
            String path = mImages.get(position).getImagePath();
            // Each bind loads the image again, so a recycled cell shows the image for its new
            // position.
            Glide.with(UploadAlbumsActivity.this).load(path).into((ImageView) convertView.findViewById(R.id.iv_image));
            CheckBox cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
            // The tap goes to the grid cell, which toggles the selection.
            cbSelect.setClickable(false);
            cbSelect.setFocusable(false);
            // Recomputed on every bind, so a recycled cell does not keep the checked state of its
            // previous position.
            cbSelect.setChecked(mSelected.contains(path));
            return convertView;
        }
    }
}
