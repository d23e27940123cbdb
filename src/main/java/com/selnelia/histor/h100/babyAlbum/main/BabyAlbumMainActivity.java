/*
 * Keeps an edit flag in step with the album fragment. Each selection-count change asks the
 * fragment to show or hide its bar, stores the answer, and sets the title and right button from
 * it. Back and the right button both lead to the fragment's cancel while editing. The other
 * IViewChange callbacks do nothing.
 */
package com.selnelia.histor.h100.babyAlbum.main;

import android.os.Bundle;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.ui.core.base.BaseActivity;

/**
 * Baby album plugin (plugin 4 on the home page): shows BabyAlbumFragment. While its pictures are
 * selected the title shows the count and the right button cancels; back cancels too.
 */
public class BabyAlbumMainActivity extends BaseActivity implements IViewChange {

    /**
     * The last answer of showSelectCount; onBackPressed reads it to choose between cancelling and
     * closing.
     */
    private boolean edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_album_main);
        initBaseActivity();
        setCenterTitle(R.string.baby_album);
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, and adding again would put a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new BabyAlbumFragment())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The fragment currently in R.id.container, cast to BabyAlbumFragment.
     */
    private BabyAlbumFragment album() {
        return (BabyAlbumFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        album().cancel();
    }

    @Override
    public void onBackPressed() {
        if (edit) {
            album().cancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void SendMessageSelectCount(int count) {
        edit = album().showSelectCount();
        // For count 3 the title becomes the "selected" string followed by "(3)"; when not editing,
        // the album title returns.
        setCenterTitle(edit ? getString(R.string.selected) + "(" + count + ")" : getString(R.string.baby_album));
        setRightBtn(0, edit ? R.string.cancel : 0);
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
    }

    @Override
    public void sendCloudPath(long cloudPath) {
    }

    @Override
    public void sendAllDataIsReceive(boolean isReceive) {
    }
}
