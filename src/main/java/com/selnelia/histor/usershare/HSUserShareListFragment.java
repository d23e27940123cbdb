/*
 * Shows the user's share list in a RecyclerView with a pull-down refresh and a push-up load-more,
 * and drives a presenter made by createPresenter that is started again on every onResume. A pull
 * triggers presenter loadData and a push triggers loadDate(true). The presenter answers with
 * showData, which replaces the items, or showMoreData, which appends them, and both end in
 * loadFinish. loadFinish hides the loading and tip overlays and shows the empty-list tip when the
 * adapter holds nothing. When a gesture started the load, it also resets the swipe layout and
 * stops both animations. The adapter is built on the first non-null result and reused after that.
 */
package com.selnelia.histor.usershare;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.ShareListBean;
import com.selnelia.histor.ui.adapters.HSShareListAdapter;
import com.selnelia.histor.ui.view.SuperSwipeRefreshCanLoadMoreLayout;
import com.selnelia.histor.ui.view.SuperSwipeRefreshLayout;

public class HSUserShareListFragment extends AbstractShareListFragment {

    private RecyclerView recyclerView;
    private TextView errorReload;
    private TextView errorMessage;
    private TextView mLoadTv;
    private ImageView mLoadImg;
    private ImageView errorIma;
    private RelativeLayout mLoadLayout;
    private RelativeLayout errorLayout;
    private TextView headerTextView;// 刷新布局中的文字
    private ImageView headerImageView;// 刷新布局中的图片
    private TextView footerTextView;// 刷新布局中的文字
    private ImageView footerImageView;// 刷新布局中的图片
    /**
     * Looping header animation, set up in onRefresh and stopped in loadFinish; it stays null until
     * the first pull.
     */
    private AnimationDrawable animaition;
    /**
     * Footer counterpart of animaition, set up in onLoadMore.
     */
    private AnimationDrawable footerAnimaition;
    private boolean load;
    SuperSwipeRefreshCanLoadMoreLayout swipeRefreshLayout;
    /**
     * Set only by the two gesture listeners, so loadFinish resets the swipe layout only for
     * gesture-started loads; a load from onResume leaves it false.
     */
    private boolean isRefreshing = false;//下拉刷新
    /**
     * Stays null until the first showData or showMoreData with a non-null list; a null value both
     * marks that the RecyclerView still needs its layout manager and makes loadFinish treat the
     * list as empty.
     */
    private HSShareListAdapter mAdapter;
    private String mH100AccessToken;
    private String mSaveGateway;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_list_all, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // start runs a full load, so every return to this fragment shows the full-screen loading
        // view and reloads the list.
        getPresenter().start();
    }

    private void initView(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);

        mLoadLayout = (RelativeLayout) root.findViewById(R.id.load_layout);
        mLoadTv = (TextView) root.findViewById(R.id.load_tv);
        mLoadImg = (ImageView) root.findViewById(R.id.load_img);
        // Loading and tip overlays start hidden; loadStart and loadNoData make them visible.
        mLoadLayout.setVisibility(View.GONE);
        errorLayout = (RelativeLayout) root.findViewById(R.id.load_data_tips_layout);
        errorIma = (ImageView) root.findViewById(R.id.img_load_tip);
        errorMessage = (TextView) root.findViewById(R.id.tv_load_tip);
        errorReload = (TextView) root.findViewById(R.id.tv_reload);
        errorLayout.setVisibility(View.GONE);

        initSwipeRefreshLayout(root, R.id.swipe_refresh);
    }

    private void initSwipeRefreshLayout(View root, int id) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout = null;
        }
        swipeRefreshLayout = (SuperSwipeRefreshCanLoadMoreLayout) root.findViewById(id);
        // createHeaderView and createFooterView read swipeRefreshLayout.getContext(), so the field
        // must be assigned on the line before.
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setFooterView(createFooterView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);

        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Lets loadFinish know it must end the refresh state and stop this animation.
                isRefreshing = true;
                getString(R.string.count_tip);
                headerTextView.setText("100");
                headerImageView.setImageBitmap(null);
                headerImageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                animaition = (AnimationDrawable) headerImageView.getBackground();
                // Not one-shot, so the frames loop until loadFinish stops them; stopping a running
                // animation first makes start begin again from the first frame.
                animaition.setOneShot(false);
                if (animaition.isRunning()) {
                    animaition.stop();
                }
                animaition.start();
                // A full reload, which also calls loadStart and hides the list behind the loading
                // view.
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
                headerImageView.setBackgroundResource(R.drawable.translucent);
                headerImageView.setVisibility(View.VISIBLE);
                // The arrow icon switches between refresh_up and refresh_down as enable changes;
                // the footer uses the opposite mapping.
                headerImageView.setImageResource(enable ? R.mipmap.refresh_up : R.mipmap.refresh_down);
            }
        });

        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefreshing = true;
                getString(R.string.count_tip);
                footerTextView.setText("100");
                footerImageView.setImageBitmap(null);
                footerImageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                footerAnimaition = (AnimationDrawable) footerImageView.getBackground();
                footerAnimaition.setOneShot(false);
                if (footerAnimaition.isRunning()) {
                    footerAnimaition.stop();
                }
                footerAnimaition.start();
                // Appends without calling loadStart, so the current items stay visible; the result
                // arrives through showMoreData.
                getPresenter().loadDate(true);
            }

            @Override
            public void onPushDistance(int distance) {
            }

            @Override
            public void onPushEnable(boolean enable) {
                getString(R.string.count_tip);
                footerTextView.setText("100");
                footerImageView.setImageBitmap(null);
                footerImageView.setBackgroundResource(R.drawable.translucent);
                footerImageView.setVisibility(View.VISIBLE);
                footerImageView.setImageResource(enable ? R.mipmap.refresh_down : R.mipmap.refresh_up);
            }
        });
    }

    private View createHeaderView() {
        // Header and footer inflate the same layout, so each call yields its own tv_view and
        // img_view, kept in separate fields.
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_refresh_header, null);
        headerTextView = (TextView) headerView.findViewById(R.id.tv_view);
        headerTextView.setText(getString(R.string.pull_to_refresh));
        headerImageView = (ImageView) headerView.findViewById(R.id.img_view);
        headerImageView.setVisibility(View.VISIBLE);
        headerImageView.setImageResource(R.mipmap.refresh_down);
        return headerView;
    }

    private View createFooterView() {
        View footerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_refresh_header, null);
        footerTextView = (TextView) footerView.findViewById(R.id.tv_view);
        footerTextView.setText(getString(R.string.pull_to_refresh));
        footerImageView = (ImageView) footerView.findViewById(R.id.img_view);
        footerImageView.setVisibility(View.VISIBLE);
        footerImageView.setImageResource(R.mipmap.refresh_up);
        return footerView;
    }

    @Override
    public void setPresenter(AbstractShareListPresenter presenter) {
        // attachView links the presenter back to this fragment, which the presenter's getView
        // calls rely on.
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void showData(ShareListBean bean) {
        // A null bean or null list is shown as the empty-list tip rather than as an error.
        if (bean != null && bean.getList() != null) {
            if (mAdapter == null) {
                mAdapter = new HSShareListAdapter(getActivity());
                mAdapter.setData(bean);
                LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(mAdapter);
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            } else {
                mAdapter.setData(bean);
            }
            loadFinish();
        } else {
            loadFinish();
            // Order matters: loadFinish makes the list visible, then loadNoData hides it again and
            // shows the tip.
            loadNoData();
        }
    }

    @Override
    public void showMoreData(ShareListBean addedBean) {
        // A null page only ends the loading state and keeps the current items; if no adapter
        // exists yet, loadFinish still shows the empty tip.
        if (addedBean != null && addedBean.getList() != null) {
            if (mAdapter == null) {
                mAdapter = new HSShareListAdapter(getActivity());
                mAdapter.addData(addedBean);
                LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(mAdapter);
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            } else {
                mAdapter.addData(addedBean);
            }
            loadFinish();
        } else {
            loadFinish();
        }
    }

    @Override
    protected AbstractShareListPresenter createPresenter() {
        return new HSUserShareListPresenter();
    }

    @Override
    void loadNoData() {
        // Skips the update when the fragment has no activity or is no longer attached, for example
        // when a result arrives after the user leaves; getText needs an attached context.
        if (getActivity() == null || !isAdded() || isDetached())
            return;
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorIma.setImageResource(R.mipmap.no_album);
        errorMessage.setText(getText(R.string.load_no_data));
        errorReload.setVisibility(View.GONE);
    }

    @Override
    void loadStart() {
        // Hides the list so the loading GIF covers the whole area; loadStartWithRecyclerView is
        // the variant that keeps the list visible.
        load = true;
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        // Plays the loading image as a GIF; DiskCacheStrategy.SOURCE caches the source data rather
        // than the decoded frames.
        Glide.with(getActivity())
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
    }

    public void loadStartWithRecyclerView() {
        load = true;
        errorLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(getActivity())
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
    }

    @Override
    void loadFinish() {
        load = false;
        // Clears the GIF from the image view so it does not keep animating while hidden.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // Example: a first page with an empty list builds the adapter with zero items, so this
        // calls loadNoData and the list is hidden again.
        if (mAdapter == null || mAdapter.getData().size() == 0) {
            loadNoData();
        }

        // Ends both the pull and push states at once, because isRefreshing does not record which
        // gesture started the load.
        if (isRefreshing) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setLoadMore(false);
            if (animaition != null && animaition.isRunning()) {
                animaition.stop();
            }
            if (footerAnimaition != null && footerAnimaition.isRunning()) {
                footerAnimaition.stop();
            }
            isRefreshing = false;
        }
    }
}
