/*
 * Shows the recycle bin contents in a RecyclerView and turns user actions into calls on a
 * RecycleBinContract presenter, which reports back through the view methods below (loadStart,
 * loadSuc, realLoadFinish, loadError, loadNoData, refreshDialog, onOperationCompletion,
 * onSelectItemChange). The activity keeps its own list of loaded items in itemBeans and hands it
 * to the adapter again after each change. Two flags drive the screen: isEdit switches between
 * browsing and multi-select, and isRefreshing blocks a second pull-to-refresh and the select-all
 * button until realLoadFinish arrives. Recover, delete and clear each check the network first,
 * then start the presenter operation, and recover and delete show a progress dialog whose cancel
 * button stops it. Leaving the screen after any deletion sets a result code for the caller.
 */
package com.selnelia.histor.ui.recyclebin;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.h100.NetUtils;
import com.selnelia.histor.network.HSLongConnectOKHttp;
import com.selnelia.histor.ui.activities.HSImageDetailActivity;
import com.selnelia.histor.ui.core.base.BaseActivity;
import com.selnelia.histor.ui.view.HSDeleteDialog;
import com.selnelia.histor.ui.view.SuperSwipeRefreshLayout;
import com.selnelia.histor.ui.view.TaskStatusView;
import com.selnelia.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.selnelia.histor.utils.DialogUtil;
import com.selnelia.histor.utils.StringDeviceUitl;
import com.selnelia.histor.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 回收站界面
 */
public class HSRecycleBinActivity extends BaseActivity implements RecycleBinContract.RecycleBinView {
    /**
     * Items shown in the list. loadSuc appends each page to it, setItemBeans replaces its
     * contents, and the adapter is given this same list whenever the screen redraws.
     */
    private final List<RecycleItemBean> itemBeans = new ArrayList<>();
    /**
     * Public and static. onCreate clears it, and onResume acts on it at most once per setting and
     * then clears it again.
     */
    public static boolean needRefresh;
    public static HashMap<String, RecycleItemBean> itemBeanHashMap = new HashMap<>();
    @BindView(R.id.select_all)
    TextView selectAll;
    @BindView(R.id.edit)
    ImageView edit;
    @BindView(R.id.clear)
    TextView clear;
    /**
     * Progress dialog for the running recover or delete. A new one is built for each operation;
     * refreshDialog updates it and onOperationCompletion dismisses it.
     */
    HSDeleteDialog deleteDialog;
    @BindView(R.id.transfer)
    TaskStatusView transfer;
    @BindView(R.id.tv_recover)
    TextView recover;
    @BindView(R.id.tv_delete)
    TextView deleteForever;
    @BindView(R.id.mLoadImg)
    ImageView mLoadImg;
    @BindView(R.id.loadLayout)
    RelativeLayout loadLayout;
    @BindView(R.id.loadTipImage)
    ImageView loadTipImage;
    @BindView(R.id.loadTipText)
    TextView loadTipTv;
    @BindView(R.id.reloadButton)
    TextView reloadButton;
    @BindView(R.id.iv_back)
    ImageView back;
    @BindView(R.id.tipsLayout)
    RelativeLayout tipsLayout;
    @BindView(R.id.recycleViewList)
    RecyclerView recyclerView;
    @BindView(R.id.fast_scroller)
    VerticalRecyclerViewFastScroller fastScroller;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.cancel)
    TextView cancel;
    @BindView(R.id.operation_layout)
    LinearLayout operationLayout;
    @BindView(R.id.swipe_refresh)
    SuperSwipeRefreshLayout swipeRefreshLayout;

    private AnimationDrawable animation;
    private TextView textView;
    private ImageView imageView;
    private RecycleBinContract.RecyclePresenter presenter;
    /**
     * True while multi-select mode is on. Only enterEdit and exitEdit change it, and the item
     * click listeners check it to choose between opening an item and selecting it.
     */
    private boolean isEdit;
    /**
     * True from the start of a load until realLoadFinish. While it is set, a pull-to-refresh only
     * closes its header, and enterEdit disables select-all.
     */
    private boolean isRefreshing;
    private boolean isSelectedAll = false; //全选初始状态为false
    /**
     * Set when refreshDialog sees a positive count or a clear succeeds. Both back paths then
     * report result 6265 before finishing.
     */
    private boolean hasDeleteOperate = false; //是否有删除操作
    private RecycleBinAdapter recycleBinAdapter;
    /**
     * Path list last taken from the adapter when an image was opened.
     */
    private List<String> pathList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle_bin);
        ButterKnife.bind(this);
        initView();
        // The presenter gets this activity as its view and is created before startLoadData, so its
        // callbacks have a target.
        presenter = new RecycleBinPresenter(this);
        // Starting as refreshing makes a pull gesture during the first load close immediately
        // instead of starting a second load.
        isRefreshing = true;
        // The flag is static and shared across instances, so a value left by an earlier instance
        // is cleared here and cannot force a redraw on the first onResume.
        needRefresh = false;
        recycleBinAdapter.setLoading(true); //每次进入都要显示加载更多
        presenter.startLoadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag before acting, cancels any running presenter operation, then redraws
        // from itemBeans. An empty list switches the screen to the no-data tip.
        if (needRefresh) {
            needRefresh = false;
            presenter.cancelCurrentOperate();
            recycleBinAdapter.setItemBeans(itemBeans);
            recycleBinAdapter.notifyDataSetChanged();
            if (itemBeans.size() == 0) {
                loadNoData();
            }
        }
    }

    private void initView() {
        edit.setVisibility(View.GONE);
        transfer.setVisibility(View.GONE);
        title.setText(R.string.recycle_bin);
        recycleBinAdapter = new RecycleBinAdapter(this);
        recycleBinAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid position or a missing name throws inside the try; the catch then
                // ignores the tap. Suffix example: "photo.JPG" gives lastIndexOf 5, substring(6)
                // is "JPG", lowercased to "jpg". A name with no dot gives lastIndexOf -1, so the
                // whole name becomes the suffix.
                int position = recyclerView.getChildAdapterPosition(v);
                RecycleItemBean recycleItemBean;
                String suffix;
                try {
                    recycleItemBean = recycleBinAdapter.getItemBean(position);
                    String name = recycleItemBean.name;
                    suffix = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Outside edit mode, images open in the detail viewer. Any other type cannot be
                // opened here, so the dialog offers to recover it instead.
                if (!isEdit) {
                    if (HSTypeResource.get().isImageFile(suffix)) {
                        pathList = recycleBinAdapter.getPathList();
                        // The path list and name map go on the application object, where the
                        // detail activity reads them. The item's picturePosition, not its adapter
                        // position, is passed in the intent.
                        HSApplication.getInstance().setPathLists(pathList);
                        HSApplication.getInstance().setNameMap(recycleBinAdapter.getNameMap());
                        Intent intent = new Intent(HSRecycleBinActivity.this, HSImageDetailActivity.class);
                        intent.putExtra("position", recycleItemBean.picturePosition);
                        intent.putExtra("isFromRecycleBin", true);
                        // This extra carries a string resource id, an int, not text.
                        intent.putExtra("device", R.string.h100);
                        startActivity(intent);
                    } else {
                        DialogUtil.AlertDialog(HSRecycleBinActivity.this, R.string.recycle_bin_open_err, 0, R.string.recover, R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Chooses just this item and starts a recover directly. It
                                        // does not enter edit mode or show the progress dialog
                                        // that the Recover button uses.
                                        if (presenter != null) {
                                            presenter.onChoose(recycleItemBean);
                                            presenter.onRecoverClicked();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                    }
                } else {
                    // In edit mode a tap passes the item to the presenter's selection and redraws
                    // only that row, so the row shows the new selection.
                    if (presenter != null) {
                        presenter.onChoose(recycleItemBean);
                    }
                    recycleBinAdapter.notifyItemChanged(position);
                }
            }
        });
        recycleBinAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Enters edit mode if needed, then selects the pressed item. Returning true
                // consumes the long press, also when the position is invalid, so no click follows
                // it.
                int position = recyclerView.getChildAdapterPosition(v);
                RecycleItemBean recycleItemBean;
                try {
                    recycleItemBean = recycleBinAdapter.getItemBean(position);
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
                if (!isEdit) {
                    enterEdit();
                }
                if (presenter != null) {
                    presenter.onChoose(recycleItemBean);
                }
                recycleBinAdapter.notifyItemChanged(position);
                return true;
            }
        });

        recycleBinAdapter.setFileMoreOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener sits on a button inside the row, so the code climbs three parents
                // from the button to reach the row view whose adapter position is needed. Changing
                // how deeply the row layout nests the button breaks this lookup.
                int position = recyclerView.getChildAdapterPosition((View) ((View) v.getParent()).getParent().getParent());
                RecycleItemBean recycleItemBean;
                try {
                    recycleItemBean = recycleBinAdapter.getItemBean(position);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                if (!isEdit) {
                    enterEdit();
                }
                if (presenter != null) {
                    presenter.onChoose(recycleItemBean);
                }
                recycleBinAdapter.notifyItemChanged(position);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(recycleBinAdapter);
        if (recyclerView.getItemAnimator() != null) {
            // A zero change duration stops selection updates made with notifyItemChanged from
            // cross-fading rows.
            recyclerView.getItemAnimator().setChangeDuration(0);//去掉改变状态刷新动画
        }

        initSwipeRefreshLayout();

        //设置快速滚动条
        fastScroller.setRecyclerView(recyclerView);
        // The fast scroller follows list scrolling through this listener to move its handle.
        recyclerView.setOnScrollListener(fastScroller.getOnScrollListener());
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setIsIndexAll(true);
        // The header view is created and its views cached before the listener is set, so the
        // listener callbacks always find textView and imageView.
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新操作
                if (isRefreshing) {
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    isRefreshing = true;
                    loadStart();
                    if (presenter != null) {
                        recycleBinAdapter.setLoading(true);
                        // itemBeans must be emptied before the load, because loadSuc appends.
                        // Without this, the reloaded items would be added after the old ones.
                        itemBeans.clear();
                        presenter.startLoadData();
                    }
                    textView.setText(getString(R.string.refreshing));
                    imageView.setImageBitmap(null);
                    // The background is set before getBackground so the cast gets the animation
                    // drawable. Stopping before starting restarts the looping animation from its
                    // first frame.
                    imageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                    animation = (AnimationDrawable) imageView.getBackground();
                    animation.setOneShot(false);
                    if (animation.isRunning()) {
                        animation.stop();
                    }
                    animation.start();
                }
            }

            @Override
            public void onPullDistance(int distance) {
                // 滑动距离
            }

            @Override
            public void onPullEnable(boolean enable) {
                // 是否ready刷新状态
                textView.setText(getString(enable ? R.string.release_to_refresh : R.string.pull_to_refresh));
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.translucent);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(enable ? R.mipmap.refresh_up : R.mipmap.refresh_down);
            }
        });
    }

    private View createHeaderView() {
        // Inflated with no parent. The text and image views are kept in fields so the refresh
        // listener can update them later.
        View view = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_refresh_header,
                null);
        textView = view.findViewById(R.id.refresh_status_text);
        textView.setText(getString(R.string.pull_to_refresh));
        imageView = view.findViewById(R.id.refresh_status_iv);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_down);
        return view;
    }

    @SuppressLint("SetTextI18n")
    @OnClick({R.id.iv_back, R.id.clear, R.id.tv_recover, R.id.tv_delete, R.id.cancel, R.id.select_all})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Shares its result logic with onBackPressed; code 6265 is set only after a
                // deletion happened.
                if (hasDeleteOperate) {
                    setResult(6265);
                }
                finish();
                break;
            case R.id.clear:
                if (presenter != null) {
                    // isNetworkPrepared returns 0 when the network is ready. Any other value goes
                    // to showNetWorkErrToast and stops the action.
                    if (NetUtils.isNetworkPrepared(this) != 0) {
                        showNetWorkErrToast(NetUtils.isNetworkPrepared(this));
                        return;
                    }
                    // The actual clear happens only after confirmation in showClearDialog.
                    presenter.onClearButtonClicked();
                }
                break;
            case R.id.cancel:
                exitEdit();
                break;
            case R.id.select_all:
                // Flips the label between select-all and clear-all, then applies the state to
                // every item through the presenter and redraws the whole list. onSelectItemChange
                // later resets isSelectedAll from the real selected count.
                if (isSelectedAll) {
                    selectAll.setText(R.string.select_all);
                    isSelectedAll = false;
                } else {
                    selectAll.setText(R.string.clear_all);
                    isSelectedAll = true;
                }
                if (presenter != null) {
                    presenter.selectAll(isSelectedAll);
                }
                recycleBinAdapter.notifyDataSetChanged();
                break;

            case R.id.tv_recover:
                if (presenter != null) {

                    if (NetUtils.isNetworkPrepared(this) != 0) {
                        showNetWorkErrToast(NetUtils.isNetworkPrepared(this));
                        return;
                    }

                    //恢复
                    presenter.onRecoverClicked();

                    //显示恢复的dialog
                    deleteDialog = new HSDeleteDialog(HSRecycleBinActivity.this, 1);
                    deleteDialog.setCancelBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel stops the operation, drops the items queued for it, redraws
                            // from itemBeans and leaves edit mode before closing the dialog.
                            if (presenter != null) {
                                presenter.cancelCurrentOperate();
                                presenter.clearOperateItems();
                                recycleBinAdapter.setItemBeans(itemBeans);
                                recycleBinAdapter.notifyDataSetChanged();
                            }
                            exitEdit();
                            deleteDialog.dismiss();
                        }
                    });
                    deleteDialog.show();
                }
                break;
            case R.id.tv_delete:
                // Delete asks for confirmation first. The confirm dialog is dismissed before the
                // network check, so a failed check leaves no dialog open.
                DialogUtil.AlertDialog(this, R.string.delete_file_tip, R.string.delete_forever_tips, R.string.confirm, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //删除
                        if (presenter != null) {
                            dialog.dismiss();

                            if (NetUtils.isNetworkPrepared(HSRecycleBinActivity.this) != 0) {
                                showNetWorkErrToast(NetUtils.isNetworkPrepared(HSRecycleBinActivity.this));
                                return;
                            }

                            presenter.onDeleteClicked();
                            //显示删除部分任务的dialog
                            deleteDialog = new HSDeleteDialog(HSRecycleBinActivity.this);
                            deleteDialog.setCancelBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (presenter != null) {
                                        presenter.cancelCurrentOperate();
                                        presenter.clearOperateItems();
                                        recycleBinAdapter.setItemBeans(itemBeans);
                                        recycleBinAdapter.notifyDataSetChanged();
                                    }
                                    exitEdit();
                                    deleteDialog.dismiss();
                                }
                            });
                            deleteDialog.show();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 进入编辑模式
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void enterEdit() {
        // Hides clear and back and shows cancel and select-all. Select-all stays disabled while a
        // load runs, until realLoadFinish enables it.
        isEdit = true;
        recycleBinAdapter.setEdit(true);
        operationLayout.setVisibility(View.VISIBLE);
        clear.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
        cancel.setVisibility(View.VISIBLE);
        selectAll.setVisibility(View.VISIBLE);
        if (isRefreshing) {
            selectAll.setEnabled(false);
        } else {
            selectAll.setEnabled(true);
        }
        title.setText(getString(R.string.selected));
        // Pull-to-refresh is disabled so the list cannot be reloaded while items are selected.
        swipeRefreshLayout.setEnabled(false);
        recycleBinAdapter.notifyDataSetChanged();
    }

    /**
     * 退出编辑模式
     */
    @Override
    public void exitEdit() {
        isEdit = false;
        recycleBinAdapter.setEdit(false);
        operationLayout.setVisibility(View.GONE);
        clear.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.GONE);
        selectAll.setVisibility(View.GONE);
        title.setText(getString(R.string.recycle_bin));
        swipeRefreshLayout.setEnabled(true);
        if (presenter != null) {
            // Clears the presenter's chosen items on the way out of edit mode.
            presenter.clearOperateItems();
        }
        recycleBinAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadStart() {
        loadLayout.setVisibility(View.VISIBLE);
        // Shows the loading overlay with an animated GIF loaded through Glide, caching the source
        // data on disk.
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    @Override
    public void loadFinish() {
        // Hides the overlay and stops the pull header. The clear button returns only outside edit
        // mode, because edit mode hides it.
        loadLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (!isEdit) {
            clear.setVisibility(View.VISIBLE);
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void loadError() {
        loadLayout.setVisibility(View.GONE);
        tipsLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        clear.setVisibility(View.GONE);
        loadTipImage.setImageResource(R.mipmap.load_fail);
        loadTipTv.setText(getString(R.string.load_data_fail));
        reloadButton.setVisibility(View.VISIBLE);
        // The reload button repeats the initial load sequence: overlay, refreshing flag, loading
        // row, empty itemBeans, then startLoadData.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsLayout.setVisibility(View.GONE);
                loadStart();
                if (presenter != null) {
                    isRefreshing = true;
                    recycleBinAdapter.setLoading(true);
                    itemBeans.clear();
                    presenter.startLoadData();
                }
            }
        });
    }

    @Override
    public void loadNoData() {
        clear.setVisibility(View.GONE);
        tipsLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        loadTipImage.setImageResource(R.mipmap.load_no_data);
        loadTipTv.setText(getString(R.string.load_no_data));
        reloadButton.setVisibility(View.GONE);
    }

    @Override
    public void loadSuc(List<RecycleItemBean> itemBeans) {
        tipsLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (!isEdit) {
            clear.setVisibility(View.VISIBLE);
        }

        // The parameter shadows the field. Example: with 20 items held and a page of 10, the total
        // 30 is greater than 10, so rows 20 to 29 are announced with notifyItemRangeInserted(20,
        // 10). On the first page the two sizes are equal, so the whole list is redrawn.
        this.itemBeans.addAll(itemBeans);
        recycleBinAdapter.setItemBeans(this.itemBeans);
        if (this.itemBeans.size() > itemBeans.size()) {
            recycleBinAdapter.notifyItemRangeInserted(this.itemBeans.size() - itemBeans.size(), itemBeans.size());
        } else {
            recycleBinAdapter.notifyDataSetChanged();
        }
        // Gives the fast scroller the new total item count.
        fastScroller.onAdapterDataChange(this.itemBeans.size(), "video");
    }

    @Override
    public void showNetWorkErrToast(int err) {
        // Code 1 shows the phone-network message and code 2 the device-connection message with the
        // device model inserted. Other codes show nothing.
        if (err == 1)
            ToastUtil.showCenterToast(R.string.phone_network_error);
        else if (err == 2)
            ToastUtil.showCenterToast(String.format(getResources().getString(R.string.device_connect_fail), StringDeviceUitl.getDeviceModel()));
    }

    @Override
    public void showClearDialog() {
        DialogUtil.AlertDialog(this, R.string.recycle_bin_clear, R.string.recycle_bin_clear_tips, R.string.confirm, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts the clear and shows the loading overlay. The dialog is dismissed only
                // when a presenter exists.
                if (presenter != null) {
                    presenter.clearRecycleBin();
                    loadStart();
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void refreshDialog(String file, int delCount, int totalCount) {
        if (deleteDialog != null) {
            deleteDialog.updateDelCount(delCount, totalCount);
            // Example: 3 of 8 done gives 300 / 8 = 37, because integer division truncates.
            int percent = delCount * 100 / totalCount; //一定要保证总数必须大于当前值
            deleteDialog.updateDelProgress(percent);
            // Any positive count marks that something was removed, so leaving the screen reports
            // the change.
            if (delCount > 0) {
                hasDeleteOperate = true;
            }
        }
    }

    @Override
    public void onOperationCompletion(String tip) {
        // A successful clear is recognised by comparing the tip text with the success string.
        // Other operations set the flag through refreshDialog.
        if (getString(R.string.clear_recycle_bin_suc).equals(tip)) {
            hasDeleteOperate = true;
        }
        //恢复或删除操作完成
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        ToastUtil.showShortToast(tip);
        //退出编辑界面
        if (isEdit)
            exitEdit();
        // Redraws from itemBeans, whose contents setItemBeans replaces, or shows the no-data tip
        // when nothing is left.
        if (itemBeans.size() == 0) {
            loadNoData();
        } else {
            recycleBinAdapter.setItemBeans(itemBeans);
            recycleBinAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onSelectItemChange(int size) {
        // Example: with 5 items loaded and size 5, the title reads "Selected(5)" and the button
        // offers clear-all. With size 0, recover and delete are disabled.
        if (isEdit) {
            title.setText(getString(R.string.selected) + "(" + size + ")");
            if (size == 0) {
                recover.setEnabled(false);
                deleteForever.setEnabled(false);
            } else {
                recover.setEnabled(true);
                deleteForever.setEnabled(true);
            }
            if (size == itemBeans.size()) {
                selectAll.setText(R.string.clear_all);
                isSelectedAll = true;
            } else {
                selectAll.setText(R.string.select_all);
                isSelectedAll = false;
            }
        }

    }

    @Override
    public void realLoadFinish() {
        isRefreshing = false;
        recycleBinAdapter.setLoading(false);
        // Redraws the row at index itemBeans.size(), the slot just after the last item, so the
        // loading state turned off by setLoading(false) takes effect there.
        recycleBinAdapter.notifyItemChanged(itemBeans.size());
        selectAll.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only leaves edit mode and keeps the screen open.
        if (isEdit) {
            exitEdit();
        } else {
            if (hasDeleteOperate) {
                setResult(6265);
            }
            finish();
        }
    }

    @Override
    public void setItemBeans(List<RecycleItemBean> itemBeans) {
        // Replaces the contents in place. The field is final, and loadSuc, onResume and
        // onOperationCompletion redraw from it.
        this.itemBeans.clear();
        this.itemBeans.addAll(itemBeans);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cancels any network request registered under this tag. Exceptions are caught so
            // destroying the screen does not fail.
            HSLongConnectOKHttp.getInstance().cancel("recycle_load");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
