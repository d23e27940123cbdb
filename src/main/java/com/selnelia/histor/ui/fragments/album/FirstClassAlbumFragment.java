/*
 * Shows the device's albums in a two-column grid, using a cache-then-network pattern. loadData
 * first shows the album JSON kept in CommonDao under ALBUM, or a loading spinner if there is none,
 * then asks the gateway for the full list, stores the raw reply and refreshes the grid.
 * refreshData creates the adapter and configures the RecyclerView on its first call and only swaps
 * data afterwards. loadStart, loadFinish, loadNoData and loadFail switch between the list, spinner
 * and error views, and the load flag they share stops onResume from refetching while a spinner is
 * up. The upload methods send the order of the albums below the adapter's custom header back to
 * the gateway.
 */
package com.selnelia.histor.ui.fragments.album;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.AlbumSortBean;
import com.selnelia.histor.bean.h100.FirstClassAlbumListBean;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.loader.FirstAlbumService;
import com.selnelia.histor.loader.RetrofitFirstAlbumServiceManager;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.HSImageCategoryActivity;
import com.selnelia.histor.ui.adapters.album.DragItemTouchHelperCallBack;
import com.selnelia.histor.ui.adapters.album.FirstClassAlbumAdapter;
import com.selnelia.histor.ui.view.GridSpacingItemDecoration;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FirstClassAlbumFragment extends Fragment {
    private RecyclerView recyclerView;
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;
    private RelativeLayout errorLayout;
    private ImageView errorIma;
    private TextView errorMessage;
    private TextView errorReload;
    private FirstClassAlbumAdapter mAdapter;
    /**
     * Set only by loadStart and loadStartWithRecyclerView and cleared by loadFinish; onResume
     * skips loadData while it is true.
     */
    public boolean load;
    /**
     * Both values are re-read on each loadData; the upload methods reuse mSaveGateway and fetch it
     * themselves only if it is still null.
     */
    String mH100AccessToken;
    private String mSaveGateway;
    /**
     * mNewAlbumSortBean holds the order last built by getAlbumId, and mOldAlbumSortBean the order
     * last sent by uploadToDevice; isAlbumIdNeedUpload compares the two.
     */
    private AlbumSortBean mNewAlbumSortBean;
    private AlbumSortBean mOldAlbumSortBean;
    /**
     * Albums parsed from the cached ALBUM value at the start of loadData; null means nothing
     * usable was cached, which decides whether a network failure shows the error view.
     */
    List<FirstClassAlbumListBean.AllAlbumListBean> albumList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_first_class_album, container, false);
        initView(rootView);
        // When the saved album page position is 1, loading starts here; onResume also calls
        // loadData whenever load is false, so the request can be issued from both places.
        int page = (int) SharedPreferencesUtil.getH100Param(HSApplication.mContext,"album_activity_position",0);
        if (page == 1) {
            loadData();
        }
        return rootView;
    }

    private void initView(View rootView) {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.h100_home_recyclerview);
        mLoadLayout = (RelativeLayout) rootView.findViewById(R.id.load_layout);
        mLoadTv = (TextView) rootView.findViewById(R.id.load_tv);
        mLoadImg = (ImageView) rootView.findViewById(R.id.load_img);
        mLoadLayout.setVisibility(View.GONE);

        errorLayout = (RelativeLayout) rootView.findViewById(R.id.error_layout);
        errorIma = (ImageView) rootView.findViewById(R.id.error_ima);
        errorMessage = (TextView) rootView.findViewById(R.id.error_message);
        errorReload = (TextView) rootView.findViewById(R.id.error_reload);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FirstClassAlbumFragment");
        // Showing a cached list never calls loadStart, so load stays false in that case and the
        // fetch runs again on every resume.
        if (!load) {
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FirstClassAlbumFragment");
    }

    public void loadNoData() {
        // Guards against touching views or calling getText after the fragment has left its
        // activity, since network callbacks can arrive late and getText needs an attached
        // fragment.
        if (getActivity() != null && isAdded() && !isDetached()) {
            recyclerView.setVisibility(View.GONE);
            mLoadLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorIma.setImageResource(R.mipmap.no_album);
            errorMessage.setText(getText(R.string.load_no_data));
            errorReload.setVisibility(View.GONE);
        }
    }

    public void loadFail() {
        if (getActivity() != null && isAdded() && !isDetached()) {
            recyclerView.setVisibility(View.GONE);
            mLoadLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorIma.setImageResource(R.mipmap.no_album);
            errorMessage.setText(getText(R.string.load_data_fail));
            // Unlike loadNoData, shows the reload button and wires it to run loadData again.
            errorReload.setVisibility(View.VISIBLE);
            errorReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    /**
     * Example: with five albums cached, refreshData shows them at once and no spinner appears. The
     * request then runs, and on success the stored JSON is replaced and the grid is refreshed with
     * the new list.
     */
    public void loadData() {
        String value = CommonDao.getInstance().getValue(CommonDao.ALBUM);
        albumList = praseStr2Bean(value);
        if (albumList == null) {
            loadStart();
        } else {
            refreshData(albumList);
        }
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "get_all_album_list");
        // The request goes to <gateway>/rest/1.1/album with action get_all_album_list and the
        // current access token as query parameters.
        String url = mSaveGateway + "/rest/1.1/album";
        HSH100OKHttp.getInstance().get(null, url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int i, JSONObject response) {
                KLog.e("wzy6 get_all_album_list", response.toString());
                // The reply may arrive after the fragment has been detached; in that case nothing
                // is parsed or touched.
                if (getActivity() != null && isAdded() && !isDetached()) {
                    Type type = new TypeToken<FirstClassAlbumListBean>() {
                    }.getType();
                    FirstClassAlbumListBean bean = new Gson().fromJson(response.toString(), type);
                    // A reply without all_album_list counts as empty rather than failed, so the
                    // empty view appears without a reload button.
                    if (bean == null || bean.getAll_album_list() == null) {
                        loadFinish();
                        loadNoData();
                        return;
                    }
                    // With a non-empty cached list the stored row is updated in place; otherwise a
                    // new row is inserted with setValue.
                    if (albumList != null && !albumList.isEmpty()) {
                        if (albumList == bean.getAll_album_list()) {
                            return;
                        }
                        // The raw response text is what gets stored, and praseStr2Bean parses it
                        // again on the next load.
                        CommonDao.getInstance().upDateValue(CommonDao.ALBUM, response.toString());
                    } else {
                        CommonDao.getInstance().setValue(CommonDao.ALBUM, response.toString());
                    }
                    refreshData(bean.getAll_album_list());
                    loadFinish();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                KLog.e("wzy6 get_all_album_list", msg);
                if (getActivity() != null && isAdded() && !isDetached()) {
                    // If cached albums are already on screen, a failure leaves them visible; the
                    // error view with reload appears only when nothing was cached.
                    if (albumList == null) {
                        loadFinish();
                        loadFail();
                    }
                }
            }
        });
    }

    /**
     * The first call builds the adapter and sets up the grid, drag handling, spacing and
     * animations. Later calls only hand the new list to setData, so decorations and touch helpers
     * are not attached a second time.
     */
    private void refreshData(List<FirstClassAlbumListBean.AllAlbumListBean> tempBeans) {
        if (mAdapter == null) {
            mAdapter = new FirstClassAlbumAdapter(getActivity(), tempBeans, R.string.h100, FirstClassAlbumFragment.this);
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            // Example: with item view types [1, 0, 0, 1, 0], the rows become [header], [a, b],
            // [header], [c].
            GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // view type 1 spans the whole row
                    return mAdapter.getItemViewType(position) == 1 ? 2 : 1;
                }
            };
            // Lets the layout manager reuse span indexes it has already computed instead of
            // recounting from position 0 on each lookup.
            spanSizeLookup.setSpanIndexCacheEnabled(true);
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
            // Drag-to-reorder is driven by DragItemTouchHelperCallBack, which works directly on
            // the adapter.
            DragItemTouchHelperCallBack callback = new DragItemTouchHelperCallBack(mAdapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
            recyclerView.setLayoutManager(gridLayoutManager);
            // Turning off change animations stops items from cross-fading when setData rebinds
            // them; the cast assumes the default animator, which is a SimpleItemAnimator.
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(getActivity(),
                    2, 18f, 18f, 18f, 19f));
            recyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setData(tempBeans);
        }
        // Only when the host is HSImageCategoryActivity and it asked for it does the grid jump to
        // the custom header. The flag is then cleared so later refreshes keep their scroll
        // position.
        if (getActivity() instanceof HSImageCategoryActivity) {
            HSImageCategoryActivity activity = (HSImageCategoryActivity) getActivity();
            if (activity.isShouldScrollToCustom()) {
                ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(mAdapter.getCustomHeaderPosition(), 0);
                activity.setShouldScrollToCustom(false);
            }
        }
    }

    /**
     * Alternative load through a Retrofit service: the call runs on the io scheduler, results
     * arrive on the main thread, and the bean is mapped to its album list. The spinner starts on
     * subscribe. This path neither reads nor writes the CommonDao cache. A null list makes RxJava
     * 2's map signal an error, which ends in onError.
     */
    public void loadDataByRx() {
        String access_token = ToolUtils.getH100Token();
        FirstAlbumService albumService = RetrofitFirstAlbumServiceManager.getInstance().create(FirstAlbumService.class);
        albumService.getAllAlbum(access_token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<FirstClassAlbumListBean, List<FirstClassAlbumListBean.AllAlbumListBean>>() {
                    @Override
                    public List<FirstClassAlbumListBean.AllAlbumListBean> apply(@io.reactivex.annotations.NonNull FirstClassAlbumListBean firstClassAlbumListBean) throws Exception {

                        return firstClassAlbumListBean.getAll_album_list();
                    }
                })
                .subscribe(new Observer<List<FirstClassAlbumListBean.AllAlbumListBean>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                        loadStart();
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull List<FirstClassAlbumListBean.AllAlbumListBean> allAlbumListBeen) {
                        if (mAdapter == null) {
                            mAdapter = new FirstClassAlbumAdapter(getActivity(), allAlbumListBeen, R.string.h100, FirstClassAlbumFragment.this);
                            final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                            GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    return mAdapter.getItemViewType(position) == 1 ? 2 : 1;
                                }
                            };
                            spanSizeLookup.setSpanIndexCacheEnabled(true);
                            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
                            DragItemTouchHelperCallBack callback = new DragItemTouchHelperCallBack(mAdapter);
                            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
                            itemTouchHelper.attachToRecyclerView(recyclerView);
                            recyclerView.setLayoutManager(gridLayoutManager);
                            // Unlike refreshData, this path keeps change animations on and does
                            // not scroll to the custom header.
                            recyclerView.addItemDecoration(new GridSpacingItemDecoration(getActivity(),
                                    2, 18f, 18f, 18f, 19f));
                            recyclerView.setAdapter(mAdapter);
                        } else {
                            mAdapter.setData(allAlbumListBeen);
                        }
                    }

                    // Both error and completion end in loadFinish, which falls back to the empty
                    // view if the adapter still has no items.
                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        KLog.e("wzy6 get_all_album_list", e.toString());
                        loadFinish();
                    }

                    @Override
                    public void onComplete() {
                        loadFinish();
                    }
                });
    }

    /**
     * Full-screen loading state that hides both the list and the error view; loadData uses it only
     * when nothing cached can be shown.
     */
    public void loadStart() {
        load = true;
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        // Plays the loading GIF through Glide, with source images cached on disk; loadFinish stops
        // it by setting image resource 0.
        Glide.with(getActivity()).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    /**
     * Same as loadStart but leaves the RecyclerView visible, so the spinner appears on top of
     * content already shown.
     */
    public void loadStartWithRecyclerView() {
        load = true;
        errorLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(getActivity()).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    public void loadFinish() {
        load = false;
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The list is always revealed first, and loadNoData hides it again when there is no
        // adapter yet or the adapter holds no items.
        if (mAdapter == null || mAdapter.getTotalData().size() == 0) {
            loadNoData();
        }
    }

    /**
     * Does nothing until the first data load has created the adapter. Entering edit mode scrolls
     * to the custom header so the custom albums below it are in view.
     */
    public void setEdit(boolean status) {
        if (mAdapter == null) {
            return;
        }
        if (status) {
            mAdapter.showEdit();
            ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(mAdapter.getCustomHeaderPosition(), 0);
        } else {
            mAdapter.showEditDone();
        }
    }

    /**
     * Sends the order of the items after the custom header, with action sort_custom_album, only
     * when isAlbumIdNeedUpload reports a change; the sent order then becomes mOldAlbumSortBean.
     * Example: with the header at position 3 of 7 items, positions 4 to 6 are sent. getAlbumId
     * must run before the check because it sets mNewAlbumSortBean.
     */
    private void uploadToDevice() {
        List<FirstClassAlbumListBean.AllAlbumListBean> totalData = mAdapter.getTotalData();
        AlbumSortBean albumId = getAlbumId(totalData.subList(mAdapter.getCustomHeaderPosition() + 1, totalData.size()));
        String json = null;
        if (isAlbumIdNeedUpload()) {
            KLog.e("wzy6", "album id need to upload");
            mOldAlbumSortBean = albumId;
            Type type = new TypeToken<AlbumSortBean>() {
            }.getType();
            json = new Gson().toJson(albumId, type);
            if (mSaveGateway == null)
                mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            String h100AccessToken = ToolUtils.getH100Token();
            // Without a gateway address nothing is sent; otherwise the reply, success or failure,
            // is only logged.
            if (TextUtils.isEmpty(mSaveGateway)) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("access_token", h100AccessToken);
            params.put("action", "sort_custom_album");
            HSH100OKHttp.getInstance().post(getActivity(), mSaveGateway + "/rest/1.1/album", params, json, new JsonResponseHandler() {
                @Override
                public void onSuccess(int i, JSONObject response) {
                    KLog.e("wzy6 sort_album", response.toString());
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    KLog.e("wzy6 sort_album", msg);
                }
            });
        }
    }

    /**
     * Sends the same request as uploadToDevice, but skips the change check and does not record
     * mOldAlbumSortBean.
     */
    private void uploadToDeviceAnyWay() {
        List<FirstClassAlbumListBean.AllAlbumListBean> totalData = mAdapter.getTotalData();
        AlbumSortBean albumId = getAlbumId(totalData.subList(mAdapter.getCustomHeaderPosition() + 1, totalData.size()));
        String json = null;
        {
            Type type = new TypeToken<AlbumSortBean>() {
            }.getType();
            json = new Gson().toJson(albumId, type);
            if (mSaveGateway == null)
                mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            String h100AccessToken = ToolUtils.getH100Token();
            if (TextUtils.isEmpty(mSaveGateway)) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("access_token", h100AccessToken);
            params.put("action", "sort_custom_album");
            HSH100OKHttp.getInstance().post(getActivity(), mSaveGateway + "/rest/1.1/album", params, json, new JsonResponseHandler() {
                @Override
                public void onSuccess(int i, JSONObject response) {
                    KLog.e("wzy6 sort_album", response.toString());
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    KLog.e("wzy6 sort_album", msg);
                }
            });
        }
    }

    /**
     * Builds the request body with one ListBean per album, carrying only album_id and keeping list
     * order; an empty list gives an empty sort list. It also stores the result in
     * mNewAlbumSortBean.
     */
    private AlbumSortBean getAlbumId(List<FirstClassAlbumListBean.AllAlbumListBean> customAlbum) {
        AlbumSortBean albumSortBean = new AlbumSortBean();
        for (int i = 0; i < customAlbum.size(); i++) {
            AlbumSortBean.ListBean listBean = new AlbumSortBean.ListBean();
            listBean.setAlbum_id(customAlbum.get(i).getAlbum_id());
            albumSortBean.getList().add(listBean);
        }
        mNewAlbumSortBean = albumSortBean;
        return albumSortBean;
    }

    /**
     * Returns null for empty input (as judged by ToolUtils.isEmpty), for JSON that fails to parse
     * (the exception is caught) and for a missing all_album_list, so loadData treats all three as
     * "no cache".
     */
    private List<FirstClassAlbumListBean.AllAlbumListBean> praseStr2Bean(String src) {
        FirstClassAlbumListBean bean = null;
        try {
            Type type = new TypeToken<FirstClassAlbumListBean>() {
            }.getType();
            if (ToolUtils.isEmpty(src)) return null;
            bean = new Gson().fromJson(src, type);
            if (bean == null || bean.getAll_album_list() == null) return null;
            return bean.getAll_album_list();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True only when an earlier order has been recorded and AlbumSortBean.equals finds it
     * different from the latest one.
     */
    private boolean isAlbumIdNeedUpload() {
        if (mOldAlbumSortBean == null || mOldAlbumSortBean.equals(mNewAlbumSortBean)) {
            return false;
        }
        return true;
    }
}
