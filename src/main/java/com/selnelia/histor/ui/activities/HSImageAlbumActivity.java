/*
 * Shows one photo album by hosting an ImageCategoryFragment that lists the album's images, and
 * switches the header between a title bar and a selection bar. onCreate reads the album id, name
 * and custom flag from the launching intent, and they are handed to the fragment before its
 * transaction commits. Edit mode starts from the edit icon or the more popup. It ends through
 * cancel(), the back key, onResume or a DELETE_SUCCESS event, and each of these restores the title
 * bar. Selection counts arrive through SendMessageSelectCount and the album's total arrives as an
 * EventBus Map; the two are compared to label the select-all toggle.
 */
package com.selnelia.histor.ui.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.ui.fragments.album.ImageCategoryFragment;
import com.selnelia.histor.ui.view.TaskStatusView;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.StatusBarUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.UmAppUtil;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HSImageAlbumActivity extends Activity implements  IViewChange, View.OnClickListener {
    private RelativeLayout rlEditHeader;
    private RelativeLayout rlTitleHeader;
    private ImageView search;
    private ImageView more;
    private ImageView edit;
    private TextView title;
    private TextView tvTitle;
    private PopupWindow moreOperatePop;
    private ImageCategoryFragment imageCategoryFragment;
    private TaskStatusView transfer;
    private TextView cancel;
    private TextView back;
    private TextView selectAll;
    /**
     * Total images in the album, set only by getTotalCount from an EventBus event; it stays 0
     * until that event arrives.
     */
    private int totalCount;
    /**
     * True while the selection header is shown; SendMessageSelectCount sets it, and cancel() and
     * the REFRESH event clear it.
     */
    private boolean isEdit=false;
    private String albumId;
    private String albumName;
    /**
     * Custom albums get the more menu with its add-picture entry, while other albums get only the
     * edit icon.
     */
    private boolean isCustomAlbum;
    private LinearLayout llAddPicture;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_album);
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.StatusBarLightMode(this,true);
        // Registration must come before any count or String event is posted; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        albumId = intent.getStringExtra("album_id");
        albumName = intent.getStringExtra("album_name");
        isCustomAlbum = intent.getBooleanExtra("isCustomAlbum", false);

        // initView reads albumId, albumName and isCustomAlbum, so the extras must be read first.
        initView();
    }
    private void initView() {
        rlEditHeader = (RelativeLayout) findViewById(R.id.edit_header);
        rlTitleHeader=(RelativeLayout)findViewById(R.id.rlTitle);
        back=(TextView)findViewById(R.id.tvBack);
        search=(ImageView)findViewById(R.id.search);
        more=(ImageView)findViewById(R.id.more);
        edit=(ImageView)findViewById(R.id.edit);
        transfer=(TaskStatusView)findViewById(R.id.transfer);
        search.setVisibility(View.GONE);
        cancel=(TextView)findViewById(R.id.cancel);
        title=(TextView) findViewById(R.id.title);
        tvTitle=(TextView)findViewById(R.id.tv_title);
        selectAll=(TextView)findViewById(R.id.select_all);
        tvTitle.setText(albumName);
        // Exactly one of more and edit is visible, chosen by isCustomAlbum.
        more.setVisibility(isCustomAlbum?View.VISIBLE:View.GONE);
        edit.setVisibility(isCustomAlbum?View.GONE:View.VISIBLE);
        back.setOnClickListener(onClickListener);
        search.setOnClickListener(onClickListener);
        more.setOnClickListener(onClickListener);
        edit.setOnClickListener(onClickListener);
        transfer.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        selectAll.setOnClickListener(onClickListener);
        // The fragment is created last because it copies albumId and isCustomAlbum, which must
        // already be set.
        setDeafultFragment();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        HSOfflineDownloadActivity.jumpToBtByClipboard(this);
        // A selection still open when the screen was left is dropped on return, which resets both
        // the fragment and the header.
        if (isEdit) {
            cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Called when a launched activity returns through a scene transition; the fragment gets
        // the returned data.
        imageCategoryFragment.onReenter(data);
    }
    private void setDeafultFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        imageCategoryFragment = new ImageCategoryFragment();
        // These setters run before commit, and commit only schedules the transaction, so the
        // fragment has its album settings before it is attached.
        imageCategoryFragment.setAlbumId(albumId);
        imageCategoryFragment.setIsCustomAlbum(isCustomAlbum);
        imageCategoryFragment.setFileTypeFilter(HSFileManager.FileTypeFilter.H_ALBUM);
        transaction.replace(R.id.fl_content, imageCategoryFragment);
        transaction.commit();
        // The device list comes from a static field of HSImageCategoryActivity, so it holds
        // whatever was last assigned there.
        imageCategoryFragment.setDeviceList(HSImageCategoryActivity.mDeiviceList);
    }
    @Override
    public void onClick(View v) {

        Intent intent = new Intent(this, HSAddImageActivity.class);
        intent.putExtra("album_id", albumId);
        intent.putExtra("album_name", albumName);
        startActivityForResult(intent, 1);
    }


    private void editAlbum() {
        UmAppUtil.onAlbumClick("edit");
        // Swaps the title bar for the selection bar and puts the fragment into edit mode; isEdit
        // is set only once SendMessageSelectCount runs.
        rlEditHeader.setVisibility(View.VISIBLE);
        rlTitleHeader.setVisibility(View.GONE);
        imageCategoryFragment.setEdit();
    }

    @Override
    public void SendMessageSelectCount(int selectCount) {
        isEdit=true;
        rlTitleHeader.setVisibility(View.GONE);
        rlEditHeader.setVisibility(View.VISIBLE);
        imageCategoryFragment.SendMessageSelectCount(selectCount);
        title.setText(getString(R.string.selected)+"("+selectCount+")");
        if(selectCount<totalCount){
            selectAll.setText(getString(R.string.select_all));
            imageCategoryFragment.isSelectAll=false;
        }else{
            selectAll.setText(getString(R.string.clear_all));
            imageCategoryFragment.isSelectAll=true;
        }
    }
    @Override
    public void shouldHideView(boolean shouldHide) {

    }

    @Override
    public void sendFilePath(HSFileItem deviceItem) {

    }

    @Override
    public void sendAllDataIsReceive(boolean isReceive) {

    }

    @Override
    public void sendCloudPath(long cloudPathId) {

    }

    @Override
    public void editDisable(boolean editDisable) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setFileCount(int count) {

    }


    @Override
    public void quitEdit() {

    }


    /**
     * Back always leaves edit mode; outside edit mode it also finishes the screen and deletes the
     * fragment's download folder.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (imageCategoryFragment.mH100IImageBrowser.getEdit()) {
                cancel();
            } else {
                cancel();
                doFinish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaves selection mode in both the fragment and the header; it also runs when nothing is
     * being edited and just resets the same state.
     */
    public void cancel() {
        isEdit=false;
        imageCategoryFragment.cancel();
        rlTitleHeader.setVisibility(View.VISIBLE);
        rlEditHeader.setVisibility(View.GONE);
    }

    private void selectAll() {
        // The label is set to the opposite of the fragment's current isSelectAll, before selecAll
        // runs.
        if(!imageCategoryFragment.isSelectAll){
            selectAll.setText(getString(R.string.clear_all));
        }else{
            selectAll.setText(getString(R.string.select_all));
        }
        imageCategoryFragment.selecAll();
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.edit:
                    // An empty album shows a toast instead of entering edit mode, because editing
                    // needs at least one image.
                    if (imageCategoryFragment != null && imageCategoryFragment.isEmpty()) {
                        ToastUtil.showShortToast(R.string.no_data_to_operate);
                    } else {
                        editAlbum();
                    }
                    break;
                case R.id.more:
                    // The popup and its views are rebuilt on every tap of the more icon, and the
                    // new window replaces moreOperatePop.
                    View popView = getLayoutInflater().inflate(R.layout.pupuwindow_more_operate, null);
                    moreOperatePop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView tvMultipleChoice = popView.findViewById(R.id.tvMultiple_choice);
                    ImageView imgCreateFile = popView.findViewById(R.id.imgCreate_file);
                    TextView tvCreateFile = popView.findViewById(R.id.tvCreate_file);
                    llAddPicture = popView.findViewById(R.id.llCreateFile);
                    imgCreateFile.setImageResource(R.mipmap.alb_add);
                    tvCreateFile.setText(getString(R.string.add_image));
                    tvMultipleChoice.setVisibility(View.VISIBLE);
                    // The add-picture row appears only in custom albums.
                    if (isCustomAlbum) {
                        llAddPicture.setVisibility(View.VISIBLE);
                    } else {
                        llAddPicture.setVisibility(View.GONE);
                    }
                    tvMultipleChoice.setOnClickListener(view -> {
                        if (moreOperatePop != null) {
                            moreOperatePop.dismiss();
                        }
                        if (imageCategoryFragment != null && imageCategoryFragment.isEmpty()) {
                            ToastUtil.showShortToast(R.string.no_data_to_operate);
                        } else {
                            editAlbum();
                        }
                    });
                    popView.findViewById(R.id.tvUpload_file).setVisibility(View.GONE);
                    // Opens the add-image screen with request code 1; onActivityResult handles its
                    // result codes.
                    llAddPicture.setOnClickListener(view -> {
                        if (moreOperatePop != null) {
                            moreOperatePop.dismiss();
                        }
                        Intent intent = new Intent(HSImageAlbumActivity.this, HSAddImageActivity.class);
                        intent.putExtra("album_id", albumId);
                        intent.putExtra("album_name", albumName);
                        startActivityForResult(intent, 1);
                    });

                    moreOperatePop.setOutsideTouchable(true);
                    // Making the popup focusable and giving it a transparent background lets a
                    // touch outside it dismiss it.
                    moreOperatePop.setFocusable(true);
                    moreOperatePop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // The window was just created, so it is not showing yet, and the else branch
                    // displays it below the more icon, shifted 380 px to the left.
                    if (moreOperatePop.isShowing()) {
                        moreOperatePop.dismiss();
                    } else {
                        moreOperatePop.showAsDropDown(more, -380, 0);
                    }
                    break;
                case R.id.tvBack:
                    // Finishes directly, without leaving edit mode or deleting the download folder
                    // as the back key does.
                    finish();
                    break;
                case R.id.transfer:
                    Intent intent = new Intent(HSImageAlbumActivity.this, HSTaskManagerActivity.class);
                    HSImageAlbumActivity.this.startActivity(intent);
                    // Dismisses the popup, if one was built, when jumping to the task manager.
                    if (moreOperatePop != null) {
                        moreOperatePop.dismiss();
                    }
                    break;
                case R.id.cancel:
                    cancel();
                    break;
                case R.id.select_all:
                    selectAll();
                    break;
            }
        }
    };
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void getTotalCount( Map<String,Integer> count){
        totalCount= (int) count.get("totalCount");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here to match the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quitCancel(String event) {
        // DELETE_SUCCESS resets both the fragment and the header through cancel(). REFRESH only
        // restores the header and clears isEdit, leaving the fragment's own state untouched.
        if ("DELETE_SUCCESS".equals(event)) {
            cancel();
        }
        else if("REFRESH".equals(event)){
            isEdit=false;
            rlTitleHeader.setVisibility(View.VISIBLE);
            rlEditHeader.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.d("albumActivity","收到resultCode");
        // Only resultCode is checked, not requestCode: 1 reloads the fragment's images and 2
        // closes this album as well.
        if (resultCode == 1) {
            imageCategoryFragment.refreshFrame();
        }
        if(resultCode==2){
            finish();
        }
    }

    private void doFinish() {
        finish();
        // The fragment's download directory is removed as the screen finishes.
        FileUtil.deleteDirectory(imageCategoryFragment.downloadDir);
    }
}
