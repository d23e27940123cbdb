/*
 * Shows a share list inside a pager tab by switching among a loading layout, an empty or error tip
 * layout and a RecyclerView, while a presenter drives it through loadStart, loadFinish,
 * loadNoData, showData and showMoreData. onCreateView builds the views and then calls the
 * presenter's loadData, and onResume calls the presenter's start and reports the page to Umeng. A
 * pull-to-refresh header plays a looping animation during a refresh and asks the presenter to
 * reload. isRefreshing is shared between the refresh listener and loadFinish, which uses it to
 * stop that animation and the spinner.
 */
package com.selnelia.histor.usershare;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.ShareListBean;
import com.selnelia.histor.ui.adapters.album.FirstClassAlbumAdapter;
import com.selnelia.histor.ui.view.SuperSwipeRefreshCanLoadMoreLayout;
import com.selnelia.histor.ui.view.SuperSwipeRefreshLayout;

public class HSShareListSortByUserFragment extends AbstractShareListFragment {

    private RecyclerView recyclerView;
    private FirstClassAlbumAdapter mAdapter;

    private RelativeLayout errorLayout;
    private ImageView errorIma;
    private TextView errorMessage, errorReload;

    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;

    private String mSaveGateway;
    /**
     * Set only in the pull-to-refresh callback; loadFinish checks it to know that animaition and
     * the swipe spinner must be stopped.
     */
    private boolean isRefreshing = false;
    /**
     * True from loadStart or loadStartWithRecyclerView until loadFinish.
     */
    private boolean load;

    String mH100AccessToken;
    /**
     * Assigned only in onRefresh from the header image background, so it stays null until the
     * first pull-to-refresh.
     */
    private AnimationDrawable animaition;
    private TextView headerTextView;
    private ImageView headerImageView;

    SuperSwipeRefreshCanLoadMoreLayout swipeRefreshLayout;

    @Override
    protected AbstractShareListPresenter createPresenter() {
        return new HSShareListAllPresenter();
    }

    /**
     * 设置layout，调用loadData
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; container only supplies layout params, and the
        // fragment manager attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_share_list_all, container, false);
        this.initView(rootView);
        // initView runs first so the views exist when the presenter calls back into loadStart,
        // loadFinish or loadNoData.
        getPresenter().loadData();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShareListSortByUserFragment");
        // Runs on every resume, in addition to the loadData call made when the view was created.
        getPresenter().start();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShareListSortByUserFragment");
    }

    private void initView(final View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mLoadLayout = (RelativeLayout) view.findViewById(R.id.load_layout);
        mLoadTv = (TextView) view.findViewById(R.id.load_tv);
        mLoadImg = (ImageView) view.findViewById(R.id.load_img);
        // Both the loading layout and the tip layout start hidden until a presenter callback picks
        // a state.
        mLoadLayout.setVisibility(View.GONE);

        errorLayout = (RelativeLayout) view.findViewById(R.id.load_data_tips_layout);
        errorIma = (ImageView) view.findViewById(R.id.img_load_tip);
        errorMessage = (TextView) view.findViewById(R.id.tv_load_tip);
        errorReload = (TextView) view.findViewById(R.id.tv_reload);
        errorLayout.setVisibility(View.GONE);

        initSwipeRefreshLayout(view, R.id.swipe_refresh);
    }

    @Override
    public void loadNoData() {
        // getText below needs the fragment attached to an activity, so a callback arriving after
        // detach is ignored.
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        }
        // Empty state: the list and loading layout are hidden, and the tip shows the no-album
        // image with no reload link.
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorIma.setImageResource(R.mipmap.no_album);
        errorMessage.setText(getText(R.string.load_no_data));
        errorReload.setVisibility(View.GONE);
    }

    @Override
    public void loadStart() {
        load = true;
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        // Glide plays the animated loading resource as a GIF; DiskCacheStrategy.SOURCE caches the
        // original resource data.
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    /**
     * Same as loadStart, but the RecyclerView's visibility is left unchanged, so the current items
     * stay as they are.
     */
    public void loadStartWithRecyclerView() {
        load = true;
        errorLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);

        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);

    }

    @Override
    public void loadFinish() {
        load = false;
        // The animation is only stopped when a refresh started it, since animaition is only set in
        // onRefresh.
        if (isRefreshing) {
            isRefreshing = false;
            animaition.stop();
            swipeRefreshLayout.setRefreshing(false);
        }
        // Resource id 0 clears the ImageView, removing the loading GIF.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // With no adapter, or an adapter whose getTotalData() has size 0, the list that was just
        // made visible is swapped for the empty state through loadNoData.
        if (mAdapter == null || mAdapter.getTotalData().size() == 0) {
            loadNoData();
        }
    }


    private void initSwipeRefreshLayout(View view, int layoutId) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout = null;
        }

        // Must be assigned before createHeaderView, which inflates the header using this layout's
        // context.
        swipeRefreshLayout = (SuperSwipeRefreshCanLoadMoreLayout) view.findViewById(layoutId);
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);

        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                isRefreshing = true;
                getString(R.string.count_tip);
                headerTextView.setText("100");
                headerImageView.setImageBitmap(null);
                headerImageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                // The animation list is set as the background and read back to get its
                // AnimationDrawable; setOneShot(false) makes it loop until loadFinish stops it.
                animaition = (AnimationDrawable) headerImageView.getBackground();
                animaition.setOneShot(false);
                // Stopping first makes start() play again from the first frame if a previous
                // refresh left it running.
                if (animaition.isRunning()) {
                    animaition.stop();
                }

                animaition.start();
                getPresenter().loadData();
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
                getString(R.string.count_tip);
                headerTextView.setText("100");
                headerImageView.setImageBitmap(null);
                // The translucent background replaces any refresh animation, and the arrow icon
                // follows enable: refresh_up when true, refresh_down otherwise.
                headerImageView.setBackgroundResource(R.drawable.translucent);
                headerImageView.setVisibility(View.VISIBLE);
                headerImageView.setImageResource(enable ? R.mipmap.refresh_up : R.mipmap.refresh_down);
            }
        });
    }

    private View createHeaderView() {
        // Inflated with no parent because setHeaderView gives the view to the swipe layout.
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_refresh_header, null);
        headerTextView = (TextView) headerView.findViewById(R.id.tv_view);
        headerTextView.setText(getString(R.string.pull_to_refresh));
        headerImageView = (ImageView) headerView.findViewById(R.id.img_view);
        headerImageView.setVisibility(View.VISIBLE);
        headerImageView.setImageResource(R.mipmap.refresh_down);
        return headerView;
    }


    /**
     * Only shows the loading layout; it does not ask the presenter for data.
     */
    public void loadData() {
        loadStart();
    }

    @Override
    public void showData(ShareListBean bean) {

    }

    @Override
    public void showMoreData(ShareListBean addedBean) {

    }

    @Override
    public void setPresenter(AbstractShareListPresenter presenter) {
        // Registers this fragment with the presenter so that the presenter's getView() calls reach
        // the callbacks above.
        this.presenter = presenter;
        presenter.attachView(this);
    }
}
