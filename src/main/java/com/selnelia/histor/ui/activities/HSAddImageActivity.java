package com.selnelia.histor.ui.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.fragments.album.ImageCategoryFragment;

/**
 * Picks photos from the device to put into an album ("album_id", "album_name"): the photo timeline
 * opens in selection mode (the fragment hides its operation bar), and the top bar's Add, enabled once a
 * picture is picked, does what the bar's add button does: hands the selection to HSImageAddedToAlbumActivity.
 * Result 1 makes the album screen reload.
 */
public class HSAddImageActivity extends BaseActivity implements IViewChange {

    private ImageCategoryFragment imageCategoryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_image);
        initBaseActivity();
        setCenterTitle(getIntent().getStringExtra("album_name"));
        setRightBtn(0, R.string.add);
        setRightEnabled(false);
        imageCategoryFragment = new ImageCategoryFragment();
        imageCategoryFragment.setAlbumId(getIntent().getStringExtra("album_id"));
        imageCategoryFragment.setIsCustomAlbum(true);
        imageCategoryFragment.setIsAddImage(true);
        imageCategoryFragment.setFileTypeFilter(HSFileManager.FileTypeFilter.H_PICTURE);
        imageCategoryFragment.setDeviceList(HSImageCategoryActivity.mDeiviceList);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, imageCategoryFragment);
        transaction.commit();
        setResult(1);
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        findViewById(R.id.tvAdd2).performClick();
    }

    @Override
    public void SendMessageSelectCount(int count) {
        imageCategoryFragment.SendMessageSelectCount(count);
        setRightEnabled(count > 0);
        setCenterTitle(getString(R.string.select_count, count));
    }

    @Override
    public void shouldHideView(boolean hide) {
    }

    @Override
    public void setFileCount(int count) {
    }

    @Override
    public void sendFilePath(HSFileItem fileItem) {
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void editDisable(boolean disable) {
    }

    @Override
    public void quitEdit() {
        finish();
    }

    @Override
    public void sendCloudPath(long cloudPath) {
    }

    @Override
    public void sendAllDataIsReceive(boolean isReceive) {
    }
}
