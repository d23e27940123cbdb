/*
 * Shows the transfer-task screen: a ViewPager with a transfer tab and, for some users, a backup
 * tab, plus a header that switches into a multi-select edit mode. The activity and its fragments
 * exchange plain String messages over EventBus, using the constants below. Header clicks post
 * messages such as MORE_CLICKED or ALL_SELECT, and deleteCancel reacts to the messages the
 * fragments send back. isSelectable is false while edit mode is on; enterEditView and
 * hideMutilSelect are the two ways in and out of it. The tab chosen may be saved in preferences
 * and restored on the next launch. The EventBus registration made in initData is released in
 * onDestroy.
 */
package com.selnelia.histor.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.ui.adapters.HSFragmentAdapter;
import com.selnelia.histor.ui.fragments.HSTaskManagerBackupFragment;
import com.selnelia.histor.ui.fragments.HSTaskManagerOneRVFragment;
import com.selnelia.histor.ui.view.CustomScrollViewPager;
import com.selnelia.histor.ui.view.CustomTabLayout;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.StatusBarUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 任务管理页
 */
public class HSTaskManagerActivity extends Activity implements View.OnClickListener {
    /**
     * Messages are matched by string value, and some values differ from their names
     * (SHOW_ALL_SELCET_VIEW is "SHOW_SELECT_VIEW"). Senders and receivers must therefore use these
     * constants, not literals.
     */
    public static final String SHOW_SELECT = "SHOW_SELECT";
    public static final String HIDE_SELECT = "HIDE_SELECT";
    public static final String ALL_SELECT = "ALL_SELECT";
    public static final String ALL_NOT_SELECT = "ALL_NOT_SELECT";
    public static final String DELETE_COMPLETE = "DELETE_COMPLETE";
    public static final String SHOW_ALL_SELCET_VIEW = "SHOW_SELECT_VIEW";
    public static final String ENTER_EDIT_VIEW = "SHOW_EDIT_VIEW";
    public static final String SHOW_DES_ALL_SELCET_VIEW = "SHOW_DES_SELECT_VIEW";
    public static final String SHOW_CLERA_TASK = "SHOW_CLERA_TASK";
    public static final String MORE_CLICKED_NEED_HIDE = "MORE_CLICKED_NEED_HIDE";
    public static final String MORE_CLICKED = "MORE_CLICKED";
    public static final String NO_ITEM_CHOOSET = "NO_ITEM_CHOOSET";
    public static final String MESSAGE_CLEAR_ALL_FINISHED = "MESSAGE_CLEAR_ALL_FINISHED";
    private TextView tvTitle;
    private FrameLayout flTab;
    /**
     * Static tab titles rebuilt by setupViewPager; their count decides how many arrow slots
     * showTabArrow reserves.
     */
    public static ArrayList<Integer> mTabTextList;
    private HSTaskManagerOneRVFragment mTaskManagerOneRVFragment;
    private HSTaskManagerBackupFragment mHSHsTaskManagerBackupFragment;
    private TextView tvAllSelect;
    private TextView tvCancel;
    private ImageView imgMore;
    /**
     * Mirrors the select-all label: true while it reads clear_all.
     */
    private boolean isSelectAll=false;
    private CustomScrollViewPager mViewPager;
    private HSFragmentAdapter mAdapter;
    private ImageView imgBack;
    private CustomTabLayout mTab;
    /**
     * True from initData until onDestroy; static so other classes can read it.
     */
    public static boolean isFromTaskManagerActivity;
    private View img_arrow_1;
    private View img_arrow_2;
    private LinearLayout llArrow;
    private View img_arrow_3;
    private View img_arrow_4;
    /**
     * When true, selecting tab 0 or 1 saves its index so the next launch reopens it. It stays
     * false when the screen was opened for backup.
     */
    private boolean isNeedStoreTag = false;
    /**
     * Preference value; "0" enables the backup tab in setupViewPager.
     */
    private String identity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_manager);
        initView();
        initData();
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.StatusBarLightMode(this, true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session start, paired with the call in onPause.
        MobclickAgent.onResume(this);
        HSOfflineDownloadActivity.jumpToBtByClipboard(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        tvTitle = findViewById(R.id.title);
        flTab = findViewById(R.id.fl_tab);
        tvAllSelect = findViewById(R.id.tv_allselect);
        tvCancel = findViewById(R.id.tv_cancel);
        imgMore = findViewById(R.id.img_more);
        imgBack = findViewById(R.id.backBtn);
        mViewPager = findViewById(R.id.vp_task_manager);
        mTab = findViewById(R.id.tab_task_manager);

        img_arrow_1 = findViewById(R.id.img_arrow_1);
        img_arrow_2 = findViewById(R.id.img_arrow_2);
        llArrow = findViewById(R.id.ll_arrow);
        img_arrow_3 = findViewById(R.id.img_arrow_3);
        img_arrow_4 = findViewById(R.id.img_arrow_4);

        imgBack.setOnClickListener(this);
        imgMore.setOnClickListener(this);
        tvAllSelect.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    private void initData() {
        isFromTaskManagerActivity = true;

        // Registered before any fragment can post; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        HSH100Util.offlineToast(this);

        identity = SharedPreferencesUtil.getParam(this, "identity", "");
        // setupViewPager picks the first tab before the page listener below is attached. That
        // first selection therefore saves nothing, which is why showTabArrow is called by hand
        // there.
        if (mViewPager != null) {
            setupViewPager();
        }
        mTab.setupWithViewPager(mViewPager);
        mTab.setIsCanScroll(true);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Tabs 0 and 2 show the more button, while tabs 1 and 3 hide it along with the
                // selection controls. Only tabs 0 and 1 are saved, and only when isNeedStoreTag is
                // set.
                switch (i) {
                    case 0:
                        showTabArrow(0);

                        imgMore.setVisibility(View.VISIBLE);
                        imgBack.setVisibility(View.VISIBLE);
                        if (isNeedStoreTag) {
                            SharedPreferencesUtil.setH100ContactParam(HSTaskManagerActivity.this, "show_task_fragent", 0);
                        }
                        break;
                    case 1:
                        showTabArrow(1);
                        imgMore.setVisibility(View.GONE);
                        tvAllSelect.setVisibility(View.GONE);
                        tvCancel.setVisibility(View.GONE);
                        imgBack.setVisibility(View.VISIBLE);
                        if (isNeedStoreTag) {
                            SharedPreferencesUtil.setH100ContactParam(HSTaskManagerActivity.this, "show_task_fragent", 1);
                        }
                        break;
                    case 2:
                        showTabArrow(2);
                        imgMore.setVisibility(View.VISIBLE);
                        imgBack.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        showTabArrow(3);
                        imgMore.setVisibility(View.GONE);
                        tvAllSelect.setVisibility(View.GONE);
                        tvCancel.setVisibility(View.GONE);
                        imgBack.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Starts outside edit mode; isSelectable is true whenever edit mode is off.
        isSelectable = true;
    }

    /**
     * The transfer tab is always present. The backup tab is added only when identity is "0" or an
     * H100 token exists; otherwise the tab strip is hidden and there is one page.
     */
    private void setupViewPager() {
        List<Fragment> fragmentList = new ArrayList<>();
        mTaskManagerOneRVFragment = new HSTaskManagerOneRVFragment();
        mHSHsTaskManagerBackupFragment = new HSTaskManagerBackupFragment();
        mTabTextList = new ArrayList<>();
        fragmentList.add(mTaskManagerOneRVFragment);
        mTabTextList.add(R.string.transfer);
        String h100Token = ToolUtils.getH100Token();
        if (identity.equals("0")||h100Token!=null) {
            mTabTextList.add(R.string.back_up);
            fragmentList.add(mHSHsTaskManagerBackupFragment);
        }else {
            flTab.setVisibility(View.GONE);
        }
        mAdapter = new HSFragmentAdapter(getFragmentManager(), fragmentList, mTabTextList);
        mViewPager.setAdapter(mAdapter);
        String show_task_fragent = getIntent().getStringExtra("show_task_fragent");
        int tag = 0;
        try {
            // Saved index, or -1 when none is stored. If the stored value cannot be read as an
            // int, the exception is caught and tag stays 0.
            tag = (int) SharedPreferencesUtil.getH100ContactParam(HSTaskManagerActivity.this, "show_task_fragent", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (show_task_fragent != null && !show_task_fragent.equals("")) {
            // "backup" opens page 1 without saving. "copy_upload" opens page 0 with saving on.
            // "download" asks for page 3; ViewPager clamps that to its last page, so with two tabs
            // it lands on 1. Any other value falls back to the saved tag.
            if (show_task_fragent.equals("backup")) {  /*备份*/
                isNeedStoreTag = false;
                imgMore.setVisibility(View.GONE);
                mViewPager.setCurrentItem(1);
                showTabArrow(1);
            } else if (show_task_fragent.equals("copy_upload")) {
                isNeedStoreTag = true;
                mViewPager.setCurrentItem(0);
                showTabArrow(0);
            } else {
                isNeedStoreTag = true;
                if (show_task_fragent.equals("download")) {
                    mViewPager.setCurrentItem(3);
                    showTabArrow(mViewPager.getCurrentItem());
                } else {
                    if (tag != -1) {
                        mViewPager.setCurrentItem(tag);
                        showTabArrow(tag);
                    } else {
                        mViewPager.setCurrentItem(0);
                        showTabArrow(0);
                    }
                }
            }
        } else {
            isNeedStoreTag = true;
            if (tag != -1) {
                mViewPager.setCurrentItem(tag);
                showTabArrow(mViewPager.getCurrentItem());
                // On the backup page the more button is hidden, matching what onPageSelected does
                // for tab 1.
                if (mViewPager.getCurrentItem() == 1) {
                    imgMore.setVisibility(View.GONE);
                }
            } else {
                mViewPager.setCurrentItem(0);
                showTabArrow(0);
            }
        }
        // Keeps up to three pages on each side alive, so both fragments are retained when
        // switching tabs.
        mViewPager.setOffscreenPageLimit(3);

    }

    /**
     * Every arrow is set GONE first, then one INVISIBLE slot is kept per tab so the arrows line up
     * under their tabs, and finally the current one is made VISIBLE. With two tabs at position 1,
     * arrows 1 and 2 hold space, arrow 2 shows, and arrows 3 and 4 take none.
     */
    private void showTabArrow(int position) {
        img_arrow_1.setVisibility(View.GONE);
        img_arrow_2.setVisibility(View.GONE);
        img_arrow_3.setVisibility(View.GONE);
        img_arrow_4.setVisibility(View.GONE);

        if (mTabTextList.size() == 3) {
            img_arrow_1.setVisibility(View.INVISIBLE);
            img_arrow_2.setVisibility(View.INVISIBLE);
            img_arrow_3.setVisibility(View.INVISIBLE);
        } else if (mTabTextList.size() == 4) {
            img_arrow_1.setVisibility(View.INVISIBLE);
            img_arrow_2.setVisibility(View.INVISIBLE);
            img_arrow_3.setVisibility(View.INVISIBLE);
            img_arrow_4.setVisibility(View.INVISIBLE);
        } else if (mTabTextList.size() == 2) {
            img_arrow_1.setVisibility(View.INVISIBLE);
            img_arrow_2.setVisibility(View.INVISIBLE);
        }else if (mTabTextList.size() == 1) {
            img_arrow_1.setVisibility(View.INVISIBLE);
        }

        switch (position) {
            case 0:
                img_arrow_1.setVisibility(View.VISIBLE);
                break;
            case 1:
                img_arrow_2.setVisibility(View.VISIBLE);
                break;
            case 2:
                img_arrow_3.setVisibility(View.VISIBLE);
                break;
            case 3:
                img_arrow_4.setVisibility(View.VISIBLE);
                break;
        }
    }

    private boolean isSelectable = false;

    @Override
    public void onBackPressed() {
        // In edit mode, Back only leaves edit mode; otherwise it closes the screen.
        if (!isSelectable) {
            hideMutilSelect();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteCancel(String crmMessage) {
        if (crmMessage.equals(DELETE_COMPLETE)) {
            hideMutilSelect();
        } else if (crmMessage.equals(ENTER_EDIT_VIEW)) {
            enterEditView();
        } else if (crmMessage.equals(SHOW_CLERA_TASK)) {
            operateTypeClearTask();
        } else if (crmMessage.equals(MORE_CLICKED_NEED_HIDE)) {
            imgMore.setEnabled(false);
        } else if (crmMessage.equals(SHOW_ALL_SELCET_VIEW)) {
            tvAllSelect.setText(getString(R.string.select_all));
            isSelectAll = false;
        } else if (crmMessage.equals(SHOW_DES_ALL_SELCET_VIEW)) {
            tvAllSelect.setText(getString(R.string.clear_all));
            isSelectAll = true;
        } else if (crmMessage.equals(NO_ITEM_CHOOSET)) {
            hideMutilSelect();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backBtn) {
            finish();
        } else if (view.getId() == R.id.img_more) {
            EventBus.getDefault().post(MORE_CLICKED);
        } else if (view.getId() == R.id.tv_allselect) {
            // A second press clears the selection and also leaves edit mode.
            if (!isSelectAll) {
                EventBus.getDefault().post(ALL_SELECT);
                tvAllSelect.setText(getString(R.string.clear_all));
                isSelectAll = true;
            } else {
                EventBus.getDefault().post(ALL_NOT_SELECT);
                tvAllSelect.setText(getString(R.string.select_all));
                isSelectAll = false;
                hideMutilSelect();
            }
        } else if (view.getId() == R.id.tv_cancel) {
            hideMutilSelect();
        }
    }


    /**
     * Enters edit mode: swiping is locked on both the tab strip and the pager so the selection
     * stays on one page, and Back and the header buttons are replaced by select-all and cancel.
     */
    private void enterEditView() {
        tvAllSelect.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.VISIBLE);
        imgMore.setVisibility(View.GONE);
        imgBack.setVisibility(View.GONE);
        isSelectable = false;
        mTab.setIsCanScroll(false);
        mViewPager.setNoScroll(true);
    }

    /**
     * Toggles edit mode. Outside it, fragments are told SHOW_SELECT and edit mode starts; inside
     * it, edit mode ends.
     */
    private void operateTypeClearTask() {
        if (isSelectable) {
            EventBus.getDefault().post(SHOW_SELECT);
            enterEditView();
        } else {
            hideMutilSelect();
        }
    }

    /**
     * Resets all edit state and posts HIDE_SELECT so the fragments drop their selection; the label
     * and isSelectAll return to select-all together.
     */
    private void hideMutilSelect() {
        mTab.setIsCanScroll(true);
        mViewPager.setNoScroll(false);
        EventBus.getDefault().post(HIDE_SELECT);
        isSelectable = true;
        tvAllSelect.setVisibility(View.GONE);
        tvCancel.setVisibility(View.GONE);
        imgMore.setVisibility(View.VISIBLE);
        imgBack.setVisibility(View.VISIBLE);
        tvAllSelect.setText(getString(R.string.select_all));
        isSelectAll = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFromTaskManagerActivity = false;
        // Without this, EventBus would keep this destroyed activity subscribed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
