/*
 * Hosts a picture screen that pages between an image timeline and an album list, with a tab strip,
 * a collapsing header, a floating upload menu and a toolbar whose edit, cancel, select-all and
 * create buttons drive the current page. Intent extras read in onCreate decide which pages exist:
 * "from" equal to 1 or fromBabyPhotos yields only the image page, and both of these hide the
 * header, tabs and upload menu. Selection state arrives through SendMessageSelectCount and
 * EventBus events and is reset through cancel, which restores the image fragment and toolbar
 * together. Creating an album calls a gateway REST endpoint and, on success, opens the add-image
 * screen for a result. The last shown tab is saved on destroy and restored on the next start
 * without saved state.
 */
package com.selnelia.histor.ui.activities;

import android.animation.ArgbEvaluator;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.constants.FileConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.HSLongConnectOKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.adapters.HSFragmentAdapter;
import com.selnelia.histor.ui.fragments.album.FirstClassAlbumFragment;
import com.selnelia.histor.ui.fragments.album.ImageCategoryFragment;
import com.selnelia.histor.ui.view.DialogCanDetectTouchOutside;
import com.selnelia.histor.ui.view.HeaderBar;
import com.selnelia.histor.ui.view.NoScrollViewPager;
import com.selnelia.histor.ui.view.SuperSwipeRefreshLayout;
import com.selnelia.histor.ui.view.UploadSpringPop.UploadMenu;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StatusBarUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.histor.utils.UmAppUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the IViewChange host the fragments report to, as the activity's own click listener (used
 * for the upload menu) and as the app bar offset listener.
 */
public class HSImageCategoryActivity extends AppCompatActivity implements IViewChange, View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    private static final String TAG = "ImageCategory";
    private HeaderBar toolbar;
    private TextView tvimage;
    private TextView selectAll;
    private TextView search;
    private TabLayout tabLayout;
    /**
     * String resource ids handed to the pager adapter as tab titles.
     */
    private ArrayList<Integer> titles = new ArrayList<>();
    private HSFragmentAdapter mFragmentAdapter;
    /**
     * Pages in pager order: the image fragment first, then the album fragment when one is created.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private UploadMenu mainUploadMenu;
    /**
     * Item total from the last "totalCount" event; SendMessageSelectCount compares the selected
     * count against it.
     */
    private int totalCount;
    /**
     * True while the image page is in selection mode; cancel clears it.
     */
    private boolean isEdit = false;
    private ImageCategoryFragment imageCategoryFragment;
    private FirstClassAlbumFragment firstClassAlbumFragment;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private View rlHeader;
    /**
     * Pager indices of the image page and the album page.
     */
    public static final int IMAGE = 0;
    public static final int ALBUM = 1;
    /**
     * Interpolates header and title text colors from the app bar scroll fraction.
     */
    private ArgbEvaluator evaluator = new ArgbEvaluator();
    private int currentId;
    private boolean fromBaby = false;
    /**
     * Request code for the add-image screen opened after an album is created.
     */
    private static final int NEW_ALBUM = 1060;
    /**
     * Set to true when a NEW_ALBUM request returns without RESULT_OK; any other non-OK result sets
     * it back to false; exposed through isShouldScrollToCustom.
     */
    private boolean shouldScrollToCustom;
    private NoScrollViewPager viewPager;
    /**
     * Device id list from the intent, kept static and also copied into HSApplication.mDeviceList.
     */
    public static ArrayList<Integer> mDeiviceList;
    private int from;

    /**
     * Builds the tag used to find fragments the pager added before recreation, e.g. index 1 gives
     * "android:switcher:<view id>:1".
     */
    private String makeFragmentName(int viewId, long index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_category);
        StatusBarUtil.setStatusBarColor(this,R.color.white);
        StatusBarUtil.StatusBarLightMode(this,true);
        // Needed for the @Subscribe methods below to receive events; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        currentId = intent.getIntExtra("currentItem", 0);
        mDeiviceList = intent.getIntegerArrayListExtra("mDeviceList");
        fromBaby = intent.getBooleanExtra("fromBabyPhotos", false);
        from = intent.getIntExtra("from",0);
        HSApplication.mDeviceList = mDeiviceList;
        // Must run before the fragment setup, because viewPager, tabLayout and toolbar are looked
        // up here and used right after.
        initView();
        // Last saved tab, defaulting to 0 when nothing has been stored.
        int tabPosition = (int) SharedPreferencesUtil.getH100Param(this, "album_activity_position", 0);
        if (savedInstanceState != null) {
            // On recreation the restored fragments are looked up by tag instead of being created
            // again, and the saved tab is ignored in favor of page 0.
            imageCategoryFragment = (ImageCategoryFragment) getFragmentManager().findFragmentByTag(makeFragmentName(R.id.view_pager, 0));
            firstClassAlbumFragment = (FirstClassAlbumFragment) getFragmentManager().findFragmentByTag(makeFragmentName(R.id.view_pager, 1));
            tabPosition = 0;
            if (imageCategoryFragment != null) {
                mFragmentList.add(imageCategoryFragment);
            }

            if (firstClassAlbumFragment != null) {
                mFragmentList.add(firstClassAlbumFragment);
            }

        } else {
            // "from" equal to 1 builds only an image page, created with the flag set to true.
            if(from == 1){
                if (imageCategoryFragment == null) {
                    imageCategoryFragment = new ImageCategoryFragment(true);
                    mFragmentList.add(imageCategoryFragment);
                }
            }else {
                if (imageCategoryFragment == null) {
                    imageCategoryFragment = new ImageCategoryFragment();
                    mFragmentList.add(imageCategoryFragment);
                }
                // Baby-photo mode skips the album page, so firstClassAlbumFragment stays null
                // there.
                if (!fromBaby && firstClassAlbumFragment == null) {
                    firstClassAlbumFragment = new FirstClassAlbumFragment();
                    mFragmentList.add(firstClassAlbumFragment);
                }
            }
        }
        mFragmentAdapter = new HSFragmentAdapter(getFragmentManager(), mFragmentList, titles);
        viewPager.setAdapter(mFragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
        toolbar.changeType(tabPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moving to the album page reloads albums once the fragment is attached, leaves
                // image selection mode, hides the upload menu and resets album editing.
                if(position == ALBUM){
                    UmAppUtil.onUserClick("album");
                    if (firstClassAlbumFragment.isAdded()) {
                        firstClassAlbumFragment.loadData();
                    }
                    if (isEdit) {
                        cancel();
                    }
                    mainUploadMenu.hide();
                    ((FirstClassAlbumFragment)mFragmentAdapter.getItem(viewPager.getCurrentItem())).setEdit(false);
                }else {
                    // Back on the image page the upload menu returns and the toolbar leaves edit
                    // mode.
                    mainUploadMenu.show();
                    toolbar.setEdit(false,0);
                }
                toolbar.changeType(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With "from" equal to 1 the image page is forced and the edit and transfer buttons are
        // hidden; otherwise the restored tab is shown.
        if(from == 1){
            viewPager.setCurrentItem(IMAGE);
            toolbar.getEdit().setVisibility(View.GONE);
            toolbar.getTransfer().setVisibility(View.GONE);
        }else {
            viewPager.setCurrentItem(tabPosition);
        }

        isPlayingMusic();

        // The device list and picture filter are handed to the image fragment only after the pager
        // is set up.
        imageCategoryFragment.setDeviceList(mDeiviceList);
        imageCategoryFragment.setFileTypeFilter(HSFileManager.FileTypeFilter.H_PICTURE);

        HSH100Util.offlineToast(this);
    }


    private void initView() {
        titles.add(R.string.time_scroll);
        titles.add(R.string.album);
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.view_pager);
        search = findViewById(R.id.tv_search);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout);
        appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(this);
        rlHeader = findViewById(R.id.rl_image_header);
        toolbar = findViewById(R.id.toolbar);
        tvimage = findViewById(R.id.tv_image);

        // The upload menu is attached to this activity and shown at once; the single-page modes
        // hide it again below.
        mainUploadMenu = new UploadMenu.Builder().attachToActivity(this).Inx(1).build();
        setSupportActionBar(toolbar);
        mainUploadMenu.show();

        toolbar.setTitleText(R.string.img);
        selectAll = toolbar.getSelectAllView();
        // The collapsing layout draws no title of its own and turns white when collapsed.
        collapsingToolbarLayout.setTitleEnabled(false);
        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.white));
        // 设置tab
        if (from == 1) {
            titles.add(R.string.img);
        } else {
            titles.add(R.string.img);
            titles.add(R.string.album);
        }
        // Single-page modes drop the header, tabs and upload menu; onOffsetChanged returns early
        // for the same two modes.
        if (fromBaby||from == 1) {
            rlHeader.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            mainUploadMenu.hide();
        }
        // One shared listener routes the search view and toolbar clicks by view id.
        search.setOnClickListener(onClickListener);
        toolbar.setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPlayingMusic();
        MobclickAgent.onResume(this);
        HSOfflineDownloadActivity.jumpToBtByClipboard(this);
        // Any pending image selection is dropped on resume; baby-photo mode then puts the toolbar
        // back into edit mode.
        if (isEdit) {
            cancel();
        }
        enterBabyUploadMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // No header or tabs are shown in these modes, so there is nothing to fade.
        if (fromBaby || from == 1){
            return;
        }

        // Scrollable height is the app bar minus toolbar and tabs; es is how far the bar has
        // scrolled up, since verticalOffset is zero or negative.
        int totalScrollRange = appBarLayout.getHeight() - toolbar.getHeight() - tabLayout.getHeight();
        int firstColor = ContextCompat.getColor(this, R.color.transparent);
        int endColor = ContextCompat.getColor(this, R.color.C_2D2D2D);
        KLog.e("onOffsetChanged", "verticalOffset：" + verticalOffset);
        int es = -verticalOffset;
        long bigEs = es;
        BigDecimal biges = BigDecimal.valueOf(bigEs);
        BigDecimal tex = BigDecimal.valueOf(bigEs);
        // The header text fades over the first 120 px only, so tex is capped at 120.
        if (es < 120) {
            tex = BigDecimal.valueOf(bigEs);
        } else {
            tex = BigDecimal.valueOf(120);
        }
        // Example: range 300 and offset -60 give a title fraction 0.2 and a header fraction 0.5;
        // offset -200 gives 0.66666667 and a capped 1, fully clearing the header text.
        BigDecimal bigDecimal = biges.divide(new BigDecimal(totalScrollRange), 8, RoundingMode.HALF_UP);
        BigDecimal tvBigDecimal = tex.divide(new BigDecimal(120), 8, RoundingMode.HALF_UP);
        KLog.d("onOffsetChanged", "bigEs：" + biges);
        KLog.w("onOffsetChanged", "result：" + bigDecimal);
        // Pull-to-refresh is enabled only with the bar fully expanded (offset 0) and the image
        // page outside edit mode; every other offset disables it.
        if (imageCategoryFragment != null && imageCategoryFragment.mH100IImageBrowser != null && imageCategoryFragment.mH100IImageBrowser.swipeRefreshLayout != null) {
            SuperSwipeRefreshLayout swipeRefreshLayout = imageCategoryFragment.mH100IImageBrowser.swipeRefreshLayout;
            if (verticalOffset == 0 && !imageCategoryFragment.isEdit) {
                swipeRefreshLayout.setEnabled(true);
            } else {
                swipeRefreshLayout.setEnabled(false);
            }
        }
        // The toolbar title fades in from transparent to the dark color while the header text
        // fades the opposite way.
        int titleColor = (int) evaluator.evaluate(bigDecimal.floatValue(), firstColor, endColor);
        toolbar.getTitleView().setTextColor(titleColor);
        int imageTitleColor = (int) evaluator.evaluate(tvBigDecimal.floatValue(), endColor, firstColor);
        tvimage.setTextColor(imageTitleColor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            // Stores the current tab so the next launch can reopen it.
            SharedPreferencesUtil.setH100Param(this, "album_activity_position", viewPager.getCurrentItem());
        }
        EventBus.getDefault().unregister(this);
        // Cancels requests on the long-connection client singleton as the screen goes away.
        HSLongConnectOKHttp.getInstance().cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the image fragment first, whatever its request code.
        imageCategoryFragment.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 102 hands FileConstants.tempPath back to the caller and closes this screen.
            if (requestCode == 102) {
                Intent intent = new Intent();
                intent.putExtra("data", FileConstants.tempPath);
                setResult(RESULT_OK, intent);
                this.finish();
            }
            // Any successful result marks the image fragment as having operated.
            imageCategoryFragment.isOperate = true;
        }else {
            shouldScrollToCustom = requestCode == NEW_ALBUM;
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Only the image page handles return data from a re-entering transition.
        if(viewPager.getCurrentItem() == IMAGE){
            imageCategoryFragment.onReenter(data);
        }
    }

    /**
     * These IViewChange callbacks do nothing in this activity.
     */
    @Override
    public void sendFilePath(HSFileItem fileItem) {

    }

    @Override
    public void sendCloudPath(long CloudPath) {

    }

    @Override
    public void sendAllDataIsReceive(boolean allReceived) {

    }

    @Override
    public void editDisable(boolean flag) {
    }

    @Override
    public void quitEdit() {
    }

    @Override
    public void setTitle(String titleText) {
    }

    /**
     * Each selection report enters image edit mode; example: with totalCount 50, a count of 49
     * shows "select all" and 50 shows "clear all", and while no total has arrived (0) any count
     * shows "clear all".
     */
    @Override
    public void SendMessageSelectCount(int count) {
        isEdit = true;
        toolbar.setEdit(true,0);
        mainUploadMenu.hide();
        imageCategoryFragment.SendMessageSelectCount(count);
        setTitleText(getString(R.string.selected) + "(" + count + ")");
        search.setEnabled(false);
        if (count < totalCount) {
            selectAll.setText(getString(R.string.select_all));
            imageCategoryFragment.isSelectAll = false;
        } else {
            selectAll.setText(getString(R.string.clear_all));
            imageCategoryFragment.isSelectAll = true;
        }
    }

    @Override
    public void shouldHideView(boolean visible) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTotalCount(Map<String, Integer> count) {
        // Receives any Map posted on the default bus; a map lacking "totalCount" yields null, and
        // unboxing it throws.
        totalCount = count.get("totalCount");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quitCancel(String actionValue) {

        if ("DELETE_SUCCESS".equals(actionValue)) {
            cancel();
        } else if ("REFRESH".equals(actionValue)) {
            isEdit = false;
            changeHeaderViewToNormal(0);
        }

    }

    @Override
    public void setFileCount(int count) {
        // Select-all is unusable while the page holds no files.
        if (count == 0) {
            selectAll.setEnabled(false);
        } else {
            selectAll.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Fills the default upload path label when empty before opening the upload menu at entry
        // 0.
        if (ToolUtils.isEmpty(HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH)) {
            HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = getString(R.string.select_upload_path);
        }
        UmAppUtil.onPictureEvent("upload");
        if (mainUploadMenu != null) {
            mainUploadMenu.showClick(0);
        }
    }

    /**
     * 从babyphoto进入，默认进入编辑模式
     */
    private void enterBabyUploadMode() {
        // Only the toolbar changes here; isEdit is left as it is.
        if (fromBaby) {
            toolbar.setEdit(true, 0);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit:
                    // Editing is refused with a toast when the image fragment has no data, checked
                    // whichever page is showing.
                    if (imageCategoryFragment != null && imageCategoryFragment.isEmpty()) {
                        ToastUtil.showShortToast(R.string.no_data_to_operate);
                        return;
                    }
                    editAlbum();
                    break;
                case R.id.tv_search:
                    ToolUtils.startSearchActivity(HSImageCategoryActivity.this, mDeiviceList, null, 0);
                    break;
                case R.id.cancel:
                    // In baby-photo mode cancel closes the screen instead of leaving selection.
                    if (fromBaby) {
                        finish();
                    } else {
                        cancel();
                    }
                    break;
                case R.id.finish:
                    // Finish applies only when the current page is the album fragment; elsewhere
                    // nothing happens.
                    Fragment item = mFragmentAdapter.getItem(viewPager.getCurrentItem());
                    if(item instanceof FirstClassAlbumFragment){
                        UmAppUtil.onAlbumClick("event_finish");
                        toolbar.setEdit(false,1);
                        ((FirstClassAlbumFragment)mFragmentAdapter.getItem(viewPager.getCurrentItem())).setEdit(false);
                    }
                    break;
                case R.id.select_all:
                    selectAll();
                    break;
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.create:
                    showCreateAlbumDialog();
                    break;
                case R.id.transfer:
                    UmAppUtil.onEventTaskManager("album");
                    Intent intent = new Intent(HSImageCategoryActivity.this, HSTaskManagerActivity.class);
                    startActivity(intent);
                    break;
            }

        }

    };

    private void editAlbum(){
        UmAppUtil.onAlbumClick("edit");
        // On the album page the toolbar goes into mode 1 and the album fragment edits; otherwise
        // the image page starts selection at zero items with the upload menu hidden.
        if(mFragmentAdapter.getItem(viewPager.getCurrentItem()) instanceof FirstClassAlbumFragment){
            toolbar.setEdit(true,1);
            ((FirstClassAlbumFragment)mFragmentAdapter.getItem(viewPager.getCurrentItem())).setEdit(true);
        }else {
            isEdit = true;
            toolbar.setEdit(true,0);
            setTitleText(getString(R.string.selected) + "(" + 0 + ")");
            changeHeaderViewToEdit();
        }
        // Search stays disabled for the whole edit session in either case.
        search.setEnabled(false);
    }

    private void changeHeaderViewToEdit() {
        imageCategoryFragment.setEdit();
        search.setEnabled(false);
        mainUploadMenu.hide();
    }

    /**
     * The argument goes straight to toolbar.setEdit: image paths pass 0 and the back key on the
     * album path passes 1; the upload menu is shown again either way.
     */
    private void changeHeaderViewToNormal(int i) {
        toolbar.setEdit(false,i);
        setTitleText(getString(R.string.img));
        search.setEnabled(true);

        mainUploadMenu.show();
    }

    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                try {
                    // Back leaves image selection first; otherwise it ends album editing in baby
                    // mode when the create button is visible, and only then clears state and
                    // closes with doFinish.
                    if (imageCategoryFragment.mH100IImageBrowser.getEdit()) {
                        if (fromBaby) {
                            finish();
                        } else {
                            cancel();
                        }
                    } else {
                        if (fromBaby && toolbar.getCreateView().getVisibility() == View.VISIBLE) {
                            changeHeaderViewToNormal(1);
                            ((FirstClassAlbumFragment)mFragmentAdapter.getItem(viewPager.getCurrentItem())).setEdit(false);
                        } else {
                            cancel();
                            doFinish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Order matters: the flag and fragment are reset before the header goes back to normal, and
     * baby-photo mode then puts the toolbar back into edit.
     */
    public void cancel() {
        isEdit = false;
        imageCategoryFragment.cancel();
        changeHeaderViewToNormal(0);
        enterBabyUploadMode();
    }

    private void selectAll() {
        // The label is set from the state before the fragment toggles it, so it shows the action
        // that will follow the toggle.
        if (!imageCategoryFragment.isSelectAll) {
            //全选
            selectAll.setText(getString(R.string.clear_all));

        } else {
            //全不选
            selectAll.setText(getString(R.string.select_all));

        }
        imageCategoryFragment.selecAll();

    }

    /**
     * Writes the same text to the toolbar title and the header text, since the scroll offset
     * decides which one is visible.
     */
    private void setTitleText(String s) {
        toolbar.getTitleView().setText(s);
        tvimage.setText(s);
    }

    /**
     * 结束当前Activity的方法，将其抽取出来
     */
    private void doFinish() {
        // After finishing, the image fragment's download directory is deleted.
        finish();
        FileUtil.deleteDirectory(imageCategoryFragment.downloadDir);
    }

    private void showCreateAlbumDialog(){
        UmAppUtil.onAlbumClick("create");
        final DialogCanDetectTouchOutside dialog = new DialogCanDetectTouchOutside(this, R.style.Dialog);
        View createAlbumView = LayoutInflater.from(this).inflate(R.layout.dialog_create_album, null);
        TextView title = createAlbumView.findViewById(R.id.title);
        title.setText(R.string.enter_album_name);
        final EditText editText = createAlbumView.findViewById(R.id.edit);
        final TextView ok = createAlbumView.findViewById(R.id.positiveButton);
        final TextView cancel = createAlbumView.findViewById(R.id.negativeButton);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed name must pass checkNameValid; an invalid name leaves the dialog
                // open.
                String folderName = editText.getText().toString().trim();
                boolean checkNameValid = ToolUtils.checkNameValid(folderName);
                if (checkNameValid) {
                    UmAppUtil.onAlbumClick("event_create_finish");
                    // The request runs asynchronously, so the dialog is dismissed before any
                    // result arrives, unless the activity is already destroyed.
                    createAlbum(folderName);
                    if (!isDestroyed()) {
                        dialog.dismiss();
                    }
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The keyboard is toggled 200 ms later, after show() below has already run.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);


        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of the compound drawables is the right one; without it, touches fall
                // through untouched.
                Drawable drawable = editText.getCompoundDrawables()[2];
                if (drawable == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Example: width 600, right padding 20 and a 40 px icon mean a lift past x 540
                // clears the text and removes the icon; false is returned so normal touch handling
                // goes on.
                if (event.getX() > editText.getWidth() - editText.getPaddingRight() -
                        drawable.getIntrinsicWidth()) {
                    editText.setText("");
                    editText.setCompoundDrawables(null, null, null, null);
                }
                return false;
            }
        });
        editText.requestFocus();

        dialog.setContentView(createAlbumView);
        // The dialog is centered and sized to its content, and outside touches do not cancel it.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.onWindowAttributesChanged(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void createAlbum(String name){
        // Loading starts before the gateway check, and every path below except a finishing
        // activity ends with loadFinish.
        firstClassAlbumFragment.loadStart();
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String token = ToolUtils.getH100Token();
        // With no HTTP gateway saved, no request is sent and loading simply stops.
        if (TextUtils.isEmpty(saveGateWay)) {
            firstClassAlbumFragment.loadFinish();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        params.put("action", "create_custom_album");
        params.put("album_name", name);
        String url = saveGateWay + "/rest/1.1/album";
        // Sends a GET to the gateway album endpoint carrying the token, the action name and the
        // album name.
        HSH100OKHttp.getInstance().get(null, url, params, new JsonResponseHandler(){
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("wzy6 create_album",response.toString());
                // Results arriving after the activity started finishing are dropped, which also
                // skips loadFinish.
                if(isFinishing()){
                    return;
                }
                try {
                    // Code 0 leaves album edit mode and opens the add-image screen with the new
                    // album id and name; any other code shows a failure toast, and a response
                    // without a code only stops loading.
                    if (response.has("code") && ((Integer) response.get("code")) == 0) {
                        toolbar.setEdit(false,1);
                        ((FirstClassAlbumFragment)mFragmentAdapter.getItem(viewPager.getCurrentItem())).setEdit(false);
                        Intent intent= new Intent(HSImageCategoryActivity.this, HSAddImageActivity.class);
                        intent.putExtra("album_id", response.getString("album_id"));
                        intent.putExtra("album_name", response.getString("name"));
                        startActivityForResult(intent, NEW_ALBUM);
                    }else if(response.has("code") && ((Integer) response.get("code")) != 0){
                        ToastUtil.showShortToast(getString(R.string.create_album_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShortToast(getString(R.string.create_album_fail));
                }

                firstClassAlbumFragment.loadFinish();
            }

            @Override
            public void onFailure(int code, String message) {
                if(isFinishing()){
                    return;
                }
                // Failures are reported to analytics with the API name, code and message before
                // the toast.
                UmAppUtil.onEventH100Api("create_custom_album", code, message);
                firstClassAlbumFragment.loadFinish();
                KLog.e("wzy6 create_album",message);
                ToastUtil.showShortToast(getString(R.string.create_album_fail));
            }
        });
    }

    /**
     * Lets other code read and reset the scroll flag set in onActivityResult.
     */
    public boolean isShouldScrollToCustom() {
        return shouldScrollToCustom;
    }

    public void setShouldScrollToCustom(boolean shouldScrollToCustom) {
        this.shouldScrollToCustom = shouldScrollToCustom;
    }
    private void isPlayingMusic(){
    }
}
