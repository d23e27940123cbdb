/*
 * Hosts a two-tab pager of share-list fragments under a header bar whose icons change with the
 * selected tab. onCreate builds the header and a popup in initView, then creates both fragments,
 * binds them to the pager and tabs, and restores the last tab index from shared preferences. A
 * page listener toggles the more, edit and search icons, and one click listener serves every
 * header button. Umeng activity duration tracking is turned off, and the session is reported in
 * onResume and onPause.
 */
package com.selnelia.histor.usershare;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.ui.adapters.HSFragmentAdapter;
import com.selnelia.histor.ui.view.NoScrollViewPager;
import com.selnelia.histor.utils.AudioUtils;
import com.selnelia.histor.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class HSUserShareActivity extends Activity {
    private ImageView music;
    private ImageView more;
    private ImageView edit;

    private ImageView search;

    private TextView finish;
    private TextView title;
    private TextView create;
    private TextView cancel;
    private TextView selectAll;
    private TextView back;
    private RelativeLayout rlEditHeader;
    private RelativeLayout rlTitleHeader;
    private PopupWindow moreOperatePop;
    private NoScrollViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * 保存fragment
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private HSFragmentAdapter mFragmentAdapter;
    private LinearLayout root;
    private int currentId;
    public static ArrayList<Integer> mDeiviceList;
    private int totalCount;
    private HSShareListAllFragment shareListAllFragment;
    /**
     * Tab label string ids, filled in initView in the same order as mFragmentList, so label i
     * belongs to fragment i.
     */
    private ArrayList<Integer> titles = new ArrayList<>();
    private HSShareListSortByUserFragment shareListSortByUserFragment;

    /**
     * 是否是编辑，默认不是
     */
    private boolean isEdit = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_list);
        // initView must run before initFragments, because it fills titles and finds the pager,
        // tabs and header icons that initFragments uses.
        initView();
        initFragments();
        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        // Index 0 labels the first fragment added in initFragments, and index 1 labels the second.
        titles.add(R.string.img);
        titles.add(R.string.album);
        tabLayout = (TabLayout) findViewById(R.id.tab);
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        root = (LinearLayout) findViewById(R.id.root);
        //标题头布局
        rlEditHeader = (RelativeLayout) findViewById(R.id.edit_header);
        rlTitleHeader = (RelativeLayout) findViewById(R.id.title_header);
        //标题栏控件
        back = (TextView) findViewById(R.id.back);
        music = (ImageView) findViewById(R.id.iv_background_music);
        more = (ImageView) findViewById(R.id.more);
        // Initial icon visibility matches page 0 (more hidden, edit and search shown), the same
        // state onPageSelected sets for position 0.
        more.setVisibility(View.GONE);
        edit = (ImageView) findViewById(R.id.edit);
        edit.setVisibility(View.VISIBLE);
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.VISIBLE);
        finish = (TextView) findViewById(R.id.finish);
        title = (TextView) findViewById(R.id.title);
        create = (TextView) findViewById(R.id.create);
        cancel = (TextView) findViewById(R.id.cancel);
        selectAll = (TextView) findViewById(R.id.select_all);

        View moreOperateView = getLayoutInflater().inflate(R.layout.layout_pop_category_more, null);
        moreOperatePop = new PopupWindow(moreOperateView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreOperateView.findViewById(R.id.ll_create).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The create entry only closes the popup.
                        moreOperatePop.dismiss();
                    }
                }
        );
        moreOperatePop.setOutsideTouchable(true);
        moreOperatePop.setFocusable(true);
        // ColorDrawable(0) is fully transparent, so the popup has no visible background of its
        // own.
        moreOperatePop.setBackgroundDrawable(new ColorDrawable(0));

        // All header views share one listener; only the music icon and back are acted on there.
        back.setOnClickListener(onClickListener);
        music.setOnClickListener(onClickListener);
        more.setOnClickListener(onClickListener);
        edit.setOnClickListener(onClickListener);
        finish.setOnClickListener(onClickListener);
        create.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        search.setOnClickListener(onClickListener);
        selectAll.setOnClickListener(onClickListener);

    }

    private void initFragments() {
        shareListAllFragment = new HSShareListAllFragment();
        shareListSortByUserFragment = new HSShareListSortByUserFragment();
        mFragmentList.add(shareListAllFragment);
        mFragmentList.add(shareListSortByUserFragment);

        // The adapter gets both the fragment list and titles; each holds two entries in matching
        // order.
        mFragmentAdapter = new HSFragmentAdapter(getFragmentManager(), mFragmentList, titles);

        viewPager.setAdapter(mFragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Last tab index stored under album_activity_position, falling back to 0, the first tab.
        int position = (int) SharedPreferencesUtil.getH100Param(this, "album_activity_position", 0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 shows edit and search; any other position, here only 1, shows more
                // instead.
                if (position == 0) {
                    more.setVisibility(View.GONE);
                    edit.setVisibility(View.VISIBLE);
                    search.setVisibility(View.VISIBLE);
                } else {
                    more.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.GONE);
                    search.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The listener is added before this call, so restoring position 1 fires onPageSelected and
        // switches the icons; for 0 the pager is already there and initView's defaults stay.
        viewPager.setCurrentItem(position);
        isPlayingMusic();
    }

    private void isPlayingMusic() {
        AudioUtils.showBackgroundMusicIcon(this, music);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids not listed here, such as edit, search or select_all, fall through with no
            // action.
            switch (v.getId()) {
                case R.id.iv_background_music:
                    AudioUtils.goToPlayActivityIfAlreadyHaveService(HSUserShareActivity.this);
                    break;
                case R.id.back:
                    finish();
                    break;
            }
        }
    };
}
