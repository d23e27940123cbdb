/*
 * Shows the share list in a RecyclerView inside a layout that supports pull-to-refresh and
 * push-to-load-more, and switches between a loading view, the list and a no-data tip. The
 * presenter drives the content: onResume calls start, a pull calls loadData for a full reload, and
 * a push calls loadDate(true) to append. The presenter answers through showData or showMoreData,
 * and both end in loadFinish, which swaps the views and stops any refresh animation flagged by
 * isRefreshing. This class also has its own loadData, which requests the album list from the
 * gateway and uses the reply only to choose between the list and the no-data tip.
 */
package com.selnelia.histor.usershare;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.ShareListBean;
import com.selnelia.histor.bean.h100.FirstClassAlbumListBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.adapters.HSShareListAdapter;
import com.selnelia.histor.ui.view.SuperSwipeRefreshCanLoadMoreLayout;
import com.selnelia.histor.ui.view.SuperSwipeRefreshLayout;
import com.selnelia.histor.utils.ToolUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HSShareListAllFragment extends AbstractShareListFragment {
    /**
     * True while a pull-refresh or push-load-more animation runs. loadFinish stops the layout's
     * indicators and animations only when it is set, then clears it.
     */
    private boolean isRefreshing = false;
    /**
     * The gateway and the token are fetched on the first loadData call and reused afterwards. A
     * null check guards the fetch, not an empty check, so an empty gateway is kept and never
     * fetched again.
     */
    private String mH100AccessToken;
    private String mSaveGateway;
    SuperSwipeRefreshCanLoadMoreLayout swipeRefreshLayout;
    private TextView headerTextView;
    private ImageView headerImageView;
    private TextView footerTextView;
    private ImageView footerImageView;
    private AnimationDrawable animaition;
    private AnimationDrawable footerAnimaition;
    private RecyclerView recyclerView;
    private HSShareListAdapter mAdapter;
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;
    private RelativeLayout errorLayout;
    private ImageView errorIma;
    private TextView errorMessage;
    private TextView errorReload;
    private boolean load;

    @Override
    protected AbstractShareListPresenter createPresenter() {
        return new HSShareListAllPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_list_all, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired with onPageEnd in onPause. start runs on every resume, so coming
        // back to this screen reloads the list and replaces the adapter data.
        MobclickAgent.onPageStart("ShareListAllFragment");
        getPresenter().start();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShareListAllFragment");
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mLoadLayout = (RelativeLayout) view.findViewById(R.id.load_layout);
        mLoadTv = (TextView) view.findViewById(R.id.load_tv);
        mLoadImg = (ImageView) view.findViewById(R.id.load_img);
        // The loading and tip views start hidden. loadStart, loadFinish and loadNoData later
        // toggle them together with the list.
        mLoadLayout.setVisibility(View.GONE);
        errorLayout = (RelativeLayout) view.findViewById(R.id.load_data_tips_layout);
        errorIma = (ImageView) view.findViewById(R.id.img_load_tip);
        errorMessage = (TextView) view.findViewById(R.id.tv_load_tip);
        errorReload = (TextView) view.findViewById(R.id.tv_reload);
        errorLayout.setVisibility(View.GONE);
        initSwipeRefreshLayout(view, R.id.swipe_refresh);
    }

    private void initSwipeRefreshLayout(View view, int swipeRefreshId) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout = null;
        }
        // The layout must be assigned before the header and footer are created, because both
        // inflate with its context.
        swipeRefreshLayout = (SuperSwipeRefreshCanLoadMoreLayout) view.findViewById(swipeRefreshId);
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setFooterView(createFooterView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks a refresh so that loadFinish knows to stop the header animation and end
                // the layout's refreshing state.
                isRefreshing = true;
                getString(R.string.count_tip);
                headerTextView.setText("100");
                headerImageView.setImageBitmap(null);
                // The header image swaps its static arrow for the animated background, which is
                // read back as an AnimationDrawable and started from the beginning.
                headerImageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                animaition = (AnimationDrawable) headerImageView.getBackground();
                animaition.setOneShot(false);
                if (animaition != null && animaition.isRunning()) {
                    animaition.stop();
                }
                animaition.start();
                // A pull always triggers a full reload through the presenter, which shows the
                // loading view and replaces the adapter data rather than appending to it.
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
                // Shows refresh_up when enable is true and refresh_down when it is false. The
                // footer uses the opposite pair.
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
                if (footerAnimaition != null && footerAnimaition.isRunning()) {
                    footerAnimaition.stop();
                }
                footerAnimaition.start();
                // Passing true makes the presenter fetch again and deliver the result through
                // showMoreData, which appends to the adapter.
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
                // The icons are mirrored against the header: refresh_down when enable is true,
                // refresh_up when it is false.
                footerImageView.setImageResource(enable ? R.mipmap.refresh_down : R.mipmap.refresh_up);
            }
        });
    }

    private View createHeaderView() {
        // The text and image references are kept so that the pull callbacks can change them later.
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_refresh_header, null);
        headerTextView = (TextView) headerView.findViewById(R.id.tv_view);
        headerTextView.setText(getString(R.string.pull_to_refresh));
        headerImageView = (ImageView) headerView.findViewById(R.id.img_view);
        headerImageView.setVisibility(View.VISIBLE);
        headerImageView.setImageResource(R.mipmap.refresh_down);
        return headerView;
    }

    private View createFooterView() {
        // Reuses the header layout. Only the saved references and the starting arrow, which points
        // up, differ from the header.
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_refresh_header, null);
        footerTextView = (TextView) headerView.findViewById(R.id.tv_view);
        footerTextView.setText(getString(R.string.pull_to_refresh));
        footerImageView = (ImageView) headerView.findViewById(R.id.img_view);
        footerImageView.setVisibility(View.VISIBLE);
        footerImageView.setImageResource(R.mipmap.refresh_up);
        return headerView;
    }

    @Override
    public void loadNoData() {
        // Returns early when the fragment is not attached to an activity. Network callbacks can
        // arrive after the screen is gone, and getText needs an attached fragment.
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        }
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorIma.setImageResource(R.mipmap.no_album);
        errorMessage.setText(getText(R.string.load_no_data));
        // The reload action stays hidden in the empty state.
        errorReload.setVisibility(View.GONE);
    }

    @Override
    public void loadStart() {
        load = true;
        errorLayout.setVisibility(View.GONE);
        // Hides the list during a full load. loadStartWithRecyclerView is the variant that keeps
        // the current items visible under the loading view.
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        // Plays the loading GIF through Glide and caches its source data on disk.
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    public void loadStartWithRecyclerView() {
        load = true;
        errorLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    @Override
    public void loadFinish() {
        load = false;
        // Resource id 0 clears the image and drops the loading GIF.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // A missing or empty adapter turns the list that was just shown into the no-data tip,
        // because loadNoData hides the list again. Example: a loadFinish that arrives before any
        // showData finds mAdapter null and shows the tip.
        if (mAdapter == null || mAdapter.getData().size() == 0) {
            loadNoData();
        }
        // One flag covers both gestures, so the pull and push indicators are both ended here.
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

    public void loadData() {
        loadStart();
        if (mSaveGateway == null) {
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        }
        if (mH100AccessToken == null) {
            mH100AccessToken = ToolUtils.getH100Token();
        }

        // No request is sent when the gateway is empty. In that case nothing here calls
        // loadFinish, and the loading view from loadStart stays shown.
        if (!TextUtils.isEmpty(mSaveGateway)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", mH100AccessToken);
            params.put("action", "get_all_album_list");
            String path = "/rest/1.1/album";
            String url = mSaveGateway + path;
            HSH100OKHttp.getInstance().get(null, url, params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.e("wzy6 get_all_album_list", response.toString());
                    // The reply can arrive after the fragment has been detached. This check keeps
                    // view calls from running on a screen that is gone.
                    if (getActivity() == null || !isAdded() || isDetached()) {
                        return;
                    }

                    Type type = new TypeToken<FirstClassAlbumListBean>() {
                    }.getType();
                    // A null body or a null album list means there is nothing to show, so the
                    // no-data tip follows loadFinish. Any other reply goes through loadFinish
                    // alone, which still shows the tip if the adapter is empty.
                    FirstClassAlbumListBean data = new Gson().fromJson(response.toString(), type);
                    if (data == null || data.getAll_album_list() == null) {
                        loadFinish();
                        loadNoData();
                    } else {
                        loadFinish();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e("wzy6 get_all_album_list", error_msg);
                    if (getActivity() == null || !isAdded() || isDetached()) {
                        return;
                    }
                    // Any failure, whatever its status code, ends loading and shows the no-data
                    // tip.
                    loadFinish();
                    loadNoData();
                }
            });
        }
    }

    @Override
    public void showData(ShareListBean bean) {
        if (bean == null || bean.getList() == null) {
            loadFinish();
            loadNoData();
        } else {
            // The adapter and the layout manager are built only on the first delivery. Later calls
            // replace the adapter's data in place.
            if (mAdapter == null) {
                mAdapter = new HSShareListAdapter(getActivity());
                mAdapter.setData(bean);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                // After the adapter is attached, the change animation of the item animator is
                // turned off, so rows updated by setData are redrawn without a crossfade.
                recyclerView.setAdapter(mAdapter);
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

            } else {
                mAdapter.setData(bean);
            }
            loadFinish();
        }
    }

    @Override
    public void showMoreData(ShareListBean addedBean) {
        // An empty page ends loading but keeps the items already shown. showData instead falls
        // back to the no-data tip.
        if (addedBean == null || addedBean.getList() == null) {
            loadFinish();
        } else {
            if (mAdapter == null) {
                mAdapter = new HSShareListAdapter(getActivity());
                // If a load-more page arrives before any full load, the adapter is created from
                // this page alone.
                mAdapter.addData(addedBean);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(mAdapter);
                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            } else {
                mAdapter.addData(addedBean);
            }
            loadFinish();
        }
    }

    @Override
    public void setPresenter(AbstractShareListPresenter presenter) {
        // Attaching makes the presenter's getView return this fragment, which the presenter's
        // getData needs.
        this.presenter = presenter;
        this.presenter.attachView(this);
    }
}
