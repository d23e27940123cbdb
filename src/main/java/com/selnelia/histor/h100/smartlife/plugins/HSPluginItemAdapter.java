/*
 * Feeds a RecyclerView with one flat list of plugin rows in two sections, each led by a header
 * bean whose type string marks it: available plugins first, in a fixed id-based order, then
 * installed plugins. setPlugins rebuilds the shared mPlugins list, and refreshCurrentPlugin
 * patches one row and triggers a payload-only rebind. The item holder maps each bean's numeric
 * status to button text, progress and badge, and reports the chosen action through IWidgetOnClick.
 * The installed header toggles a sort mode: entering it snapshots the list by deep copy, installed
 * rows then show drag handles that start drags through OnStartDragListener, finishing hands the
 * non-header beans to HSPluginsRepository to process and save, and cancelling restores the
 * snapshot. Installed rows sit at the tail of mPlugins as setPlugins builds it, and the sort code
 * slices that tail by the size of mInstalledPlugins.
 */
package com.selnelia.histor.h100.smartlife.plugins;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnelia.histor.R;
import com.selnelia.histor.h100.smartlife.HSPluginUtil;
import com.selnelia.histor.h100.smartlife.data.HSPluginBean;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.selnelia.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.selnelia.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.selnelia.histor.ui.view.RoundProgressBar;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.HSH100Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class HSPluginItemAdapter extends RecyclerView.Adapter {

    /**
     * Marker passed to notifyItemChanged so onBindViewHolder gets a non-empty payload list and
     * only refreshes status views instead of fully rebinding the row.
     */
    private static final String PAYLOAD = "payloadTag";

    /**
     * The list the RecyclerView shows, headers included; every position-based method indexes into
     * it, so it must stay in step with notify calls.
     */
    private List<HSPluginBean> mPlugins;

    /**
     * 未按照拖动排过序的可安装插件列表
     */
    private List<HSPluginBean> mUnSortAviPlugins;

    /**
     * Available plugins after sortAvaiablePlugins has moved the preferred ids to the front;
     * getInstallHeaderPos uses its size to find the installed header.
     */
    private List<HSPluginBean> mAvailablePlugins;

    /**
     * 已安装插件列表
     */
    private List<HSPluginBean> mInstalledPlugins;

    /**
     * 初始的插件列表（包括可安装插件和已安装插件）
     */
    private List<HSPluginBean> mDefaultPlugins;
    /**
     * 已安装插件列表（排好序的）
     */
    private List<HSPluginBean> mSortInstalledPlugins;

    /**
     * View types returned by getItemViewType, chosen from the header beans' type strings.
     */
    public static final int TYPE_AVAILABLE_HEADER = 1;
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_INSTALLED_HEADER = 3;

    private Context mContext;
    private LayoutInflater inflater;
    private OnStartDragListener mStartDragListener;
    /**
     * IDLE is normal display; ING is sort mode, in which installed rows show a drag handle instead
     * of their action button.
     */
    private SortState mSortState = SortState.IDLE;
    private IWidgetOnClick mIWidgetOnClick;

    /**
     * Deep-copied snapshot of mPlugins taken when sort mode starts; cancel restores mPlugins from
     * it, and setPlugins rebuilds it only when it is non-empty.
     */
    private List<HSPluginBean> mTmpPlugins;
    /**
     * 用于缓存已安装插件按拖动位置调整后的列表
     */
    private List<HSPluginBean> mTmpSortInstalledPlugins;

    /**
     * Two-state switch read by both the item holders and the installed header when they draw.
     */
    enum SortState {
        IDLE, ING
    }

    /**
     * Only mPlugins and mDefaultPlugins are created here; the section lists stay null until the
     * first non-empty setPlugins call.
     */
    public HSPluginItemAdapter(Context context, OnStartDragListener startDragListener) {
        this.mContext = context;
        this.mStartDragListener = startDragListener;
        mPlugins = new ArrayList<>();
        mDefaultPlugins = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Null or empty input is ignored and leaves the current rows in place. Otherwise the beans are
     * split by getBelongDoneList (0 goes to available, anything else to installed) and mPlugins
     * becomes [available header, sorted available..., installed header, installed...], where each
     * section and its header appear only if the section has beans.
     */
    public void setPlugins(List<HSPluginBean> plugins) {
        if (null != plugins && plugins.size() != 0) {
            // mPlugins is cleared rather than replaced, so a reference obtained earlier from
            // getTotalData sees the new rows.
            if (this.mPlugins != null) {
                this.mPlugins.clear();
            }
            if (this.mDefaultPlugins != null) {
                this.mDefaultPlugins.clear();
            }
            if (this.mAvailablePlugins != null) {
                this.mAvailablePlugins.clear();
            }
            if (this.mUnSortAviPlugins != null) {
                this.mUnSortAviPlugins.clear();
            }
            if (this.mInstalledPlugins != null) {
                this.mInstalledPlugins.clear();
            }
            // Fresh lists are created after the old ones are cleared, so sortAvaiablePlugins
            // always appends to an empty mAvailablePlugins.
            this.mAvailablePlugins = new ArrayList<>();
            this.mUnSortAviPlugins = new ArrayList<>();
            this.mInstalledPlugins = new ArrayList<>();

            for (int i = 0; i < plugins.size(); i++) {
                if (plugins.get(i).getBelongDoneList() == 0) { //可安装插件列表
                    mUnSortAviPlugins.add(plugins.get(i));
                } else {    //已安装插件列表
                    mInstalledPlugins.add(plugins.get(i));
                }
            }
            // Sorting must run before the available beans are copied into mPlugins, because it
            // fills mAvailablePlugins from mUnSortAviPlugins.
            if (mUnSortAviPlugins.size() > 0) {     // 可安装插件排序
                sortAvaiablePlugins();
                HSPluginBean availableHeader = new HSPluginBean();
                availableHeader.setType("available_header_type");
                mPlugins.add(availableHeader);
                mDefaultPlugins.add(availableHeader);
                mPlugins.addAll(mAvailablePlugins);
                mDefaultPlugins.addAll(mAvailablePlugins);
            }
            if (mInstalledPlugins.size() > 0) {
                HSPluginBean installedHeader = new HSPluginBean();
                installedHeader.setType("installed_header_type");
                // mDefaultPlugins only gets its installed section when a drag order was saved and
                // a sort snapshot exists; the installed beans are then reordered by
                // HSPluginUtil.sortOriginalPlugins against that saved order, and the result
                // becomes the new mTmpPlugins snapshot.
                if (null != mTmpSortInstalledPlugins && mTmpSortInstalledPlugins.size() > 0) {
                    if (null != mTmpPlugins && mTmpPlugins.size() > 0) {
                        try {
                            // Works on a deep copy so reordering for the snapshot does not disturb
                            // the beans shown in mPlugins.
                            List<HSPluginBean> installedTmpPlugins = HSPluginUtil.deepCopy(mInstalledPlugins);
                            mDefaultPlugins.add(installedHeader);
                            // Prefers the order captured when sort mode was entered or finished
                            // and falls back to the order saved when the last drag was released.
                            List<HSPluginBean> sortInstalledPlugins = null == mSortInstalledPlugins ? mTmpSortInstalledPlugins : mSortInstalledPlugins;
                            List<HSPluginBean> installedPlugins = HSPluginUtil.sortOriginalPlugins(sortInstalledPlugins, installedTmpPlugins);
                            mDefaultPlugins.addAll(mDefaultPlugins.size(), installedPlugins);
                            mTmpPlugins = HSPluginUtil.deepCopy(mDefaultPlugins);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // In both branches the displayed installed section uses mInstalledPlugins in
                    // the order the caller passed them.
                    mPlugins.add(installedHeader);
                    mPlugins.addAll(mPlugins.size(), mInstalledPlugins);
                } else {
                    mPlugins.add(installedHeader);
                    mPlugins.addAll(mPlugins.size(), mInstalledPlugins);
                }
            }
            // A full refresh is needed because section sizes and header positions may all have
            // changed.
            notifyDataSetChanged();
        }
    }

    /**
     * 可安装插件排序
     */
    private void sortAvaiablePlugins() {
        if (mUnSortAviPlugins.size() > 0) {
            int i = 0;
            for (; i < mUnSortAviPlugins.size(); i++) {
                if (23 == mUnSortAviPlugins.get(i).getId()) {
                    mAvailablePlugins.add(mUnSortAviPlugins.get(i));
                    // Removing and then breaking at once keeps the loop index valid; only the
                    // first bean with a given id is moved.
                    mUnSortAviPlugins.remove(i);
                    break;
                }
            }
        }
        if (mUnSortAviPlugins.size() > 0) {
            int i = 0;
            for (; i < mUnSortAviPlugins.size(); i++) {
                if (7 == mUnSortAviPlugins.get(i).getId()) {
                    mAvailablePlugins.add(mUnSortAviPlugins.get(i));
                    mUnSortAviPlugins.remove(i);
                    break;
                }
            }
        }

        if (mUnSortAviPlugins.size() > 0) {
            int i = 0;
            for (; i < mUnSortAviPlugins.size(); i++) {
                if (3 == mUnSortAviPlugins.get(i).getId()) {
                    mAvailablePlugins.add(mUnSortAviPlugins.get(i));
                    mUnSortAviPlugins.remove(i);
                    break;
                }
            }
        }

        if (mUnSortAviPlugins.size() > 0) {
            int i = 0;
            for (; i < mUnSortAviPlugins.size(); i++) {
                if (2 == mUnSortAviPlugins.get(i).getId()) {
                    mAvailablePlugins.add(mUnSortAviPlugins.get(i));
                    mUnSortAviPlugins.remove(i);
                    break;
                }
            }
        }

        if (mUnSortAviPlugins.size() > 0) {
            int i = 0;
            for (; i < mUnSortAviPlugins.size(); i++) {
                if (4 == mUnSortAviPlugins.get(i).getId()) {
                    mAvailablePlugins.add(mUnSortAviPlugins.get(i));
                    mUnSortAviPlugins.remove(i);
                    break;
                }
            }
        }
        if (mUnSortAviPlugins.size() > 0) {
            int i = 0;
            for (; i < mUnSortAviPlugins.size(); i++) {
                if (8 == mUnSortAviPlugins.get(i).getId()) {
                    mAvailablePlugins.add(mUnSortAviPlugins.get(i));
                    mUnSortAviPlugins.remove(i);
                    break;
                }
            }
        }
        // Leftovers keep the relative order they had in the input list.
        if (mUnSortAviPlugins.size() > 0) {
            mAvailablePlugins.addAll(mUnSortAviPlugins);
        }
    }

    /**
     * Finds the first row whose id matches and copies in only the status, success-tip flag,
     * download counters and upgradable flag; name and list membership are untouched. If no row
     * matches, nothing happens.
     */
    public void refreshCurrentPlugin(HSPluginBean pluginBean) {
        if (mPlugins.isEmpty()) return;
        for (int i = 0; i < mPlugins.size(); i++) {
            if (mPlugins.get(i).getId() == pluginBean.getId()) {
                mPlugins.get(i).setStatus(pluginBean.getStatus());
                mPlugins.get(i).setShowSuccessTip(pluginBean.isShowSuccessTip());
                mPlugins.get(i).setNowdl(pluginBean.getNowdl());
                mPlugins.get(i).setTotaldl(pluginBean.getTotaldl());
                mPlugins.get(i).setUpgradable(pluginBean.getUpgradable());
                // The payload routes this change to ItemViewHolder.refreshView, which redraws
                // status views without rebinding the name or drag listener.
                notifyItemChanged(i, PAYLOAD);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers and plugin rows use different layouts; any other view type falls through to the
        // plugin row.
        if (viewType == TYPE_AVAILABLE_HEADER) {
            View viewHeader = inflater.inflate(R.layout.plugins_header, parent, false);
            return new HeaderViewHolder(viewHeader);
        } else if (viewType == TYPE_INSTALLED_HEADER) {
            View viewHeader = inflater.inflate(R.layout.installed_plugins_header, parent, false);
            return new InstalledHeaderViewHolder(viewHeader);
        }
        View item = inflater.inflate(R.layout.item_plugin, parent, false);
        return new ItemViewHolder(item);
    }

    /**
     * RecyclerView calls the three-argument overload below, which does all binding, so this one
     * stays empty.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

    }

    /**
     * Header holders always rebind fully. Plugin rows rebind fully on an empty payload list and
     * only refresh status on a payload such as PAYLOAD from refreshCurrentPlugin.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindView(position);
        } else if (holder instanceof InstalledHeaderViewHolder) {
            ((InstalledHeaderViewHolder) holder).bindView(position);
        } else {
            HSPluginBean pluginBean;
            if (payloads.isEmpty()) {
                ((ItemViewHolder) holder).bindView(position);
            } else {
                pluginBean = mPlugins.get(position);
                ((ItemViewHolder) holder).refreshView(pluginBean);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Header beans are the only ones given a type string here, so any other type, null
        // included, maps to TYPE_NORMAL.
        String type = mPlugins.get(position).getType();
        if ("available_header_type".equals(type)) {
            return TYPE_AVAILABLE_HEADER;
        } else if ("installed_header_type".equals(type)) {
            return TYPE_INSTALLED_HEADER;
        }
        return TYPE_NORMAL;
    }


    @Override
    public int getItemCount() {
        return mPlugins != null ? mPlugins.size() : 0;
    }

    /**
     * Returns the live list, not a copy; callers that change it must notify the adapter
     * themselves.
     */
    public List<?> getTotalData() {
        return mPlugins;
    }

    /**
     * class ItemViewHolder
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        @BindView(R.id.progress_view)
        View progressView;
        @BindView(R.id.status_view)
        View statusView;
        @BindView(R.id.rl_status)
        RelativeLayout relativeLayout;
        @BindView(R.id.img_drag)
        ImageView tvDrag;
        @BindView(R.id.tv_status)
        TextView tvStatus;
        @BindView(R.id.tv_pro_status)
        TextView tvProStatus;
        @BindView(R.id.tv_plugin_name)
        TextView tvPluginName;
        @BindView(R.id.tv_cdn)
        TextView tvCDN;
        @BindView(R.id.btn_operate)
        TextView btnOperate;
        @BindView(R.id.img_plugin)
        ImageView imgPlugin;
        @BindView(R.id.rootView)
        View rootView;
        @BindView(R.id.tv_description)
        TextView tvDescription;
        @BindView(R.id.circle_progressbar)
        RoundProgressBar progressbar;
        @BindView(R.id.rl_name)
        RelativeLayout rlName;

        /**
         * QBadgeView attached to the top-end of the name area; a negative number shows a plain dot
         * and 0 hides the badge.
         */
        private Badge badge;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            badge = new QBadgeView(mContext).bindTarget(rlName)
                    .setBadgeGravity(Gravity.END | Gravity.TOP)
                    .setBadgePadding(5, true)
                    .setGravityOffset(0f, 0f, true)
                    .setBadgeTextColor(R.color.C_FF4A2B)
                    .setShowShadow(false);
        }

        /**
         * Action reported on the next button click; refreshTargetView sets it from the bean's
         * status and upgradable flag.
         */
        String toAction = null;

        /**
         * Full bind: sets the name from the plugin id, resets the pending action to install, draws
         * the status, and installs the drag-handle touch listener.
         */
        public void bindView(int position) {
            final HSPluginBean pluginBean = mPlugins.get(position);
            tvPluginName.setText(HSPluginUtil.getPluginName(mContext.getApplicationContext(), pluginBean.getId()));
            toAction = "install";
            refreshView(pluginBean);
            tvDrag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A drag starts as soon as the handle is pressed, without waiting for a long
                    // press.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mStartDragListener.onStartDrag(ItemViewHolder.this);
                    }
                    // Returning false leaves the touch event unconsumed so other handlers still
                    // receive it.
                    return false;
                }
            });
        }

        /**
         * In sort mode installed rows show the drag handle and hide the action button and status
         * area; available rows and all rows outside sort mode are drawn from their status.
         */
        private void refreshView(HSPluginBean pluginBean) {
            if (mSortState != SortState.IDLE && pluginBean.getBelongDoneList() != 0) {
                showPluginView(pluginBean);
                tvDrag.setVisibility(View.VISIBLE);
                btnOperate.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
            } else {
                refreshTargetView(pluginBean);
                tvDrag.setVisibility(View.GONE);
            }

        }

        /**
         * Applies the row style, then picks views by status. Statuses not listed below leave the
         * button and status views as a previous bind set them, since holders are recycled.
         * Afterwards it sets the CDN tag and update badge and rebinds the button listener.
         */
        private void refreshTargetView(final HSPluginBean pluginBean) {
            showPluginView(pluginBean);
            switch (pluginBean.getStatus()) {
                case 0:
                    btnOperate.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    btnOperate.setText(mContext.getString(R.string.add));
                    toAction = "install";
                    break;
                // Download progress: the ring colour follows the section, and the percentage is
                // nowdl over totaldl scaled to 100 and rounded, e.g. 30 of 120 gives 25.
                case 1:
                    if (pluginBean.getBelongDoneList() == 0) {//可安装插件
                        progressbar.setTextColor(mContext.getResources().getColor(R.color.white));
                        progressbar.setCricleProgressColor(mContext.getResources().getColor(R.color.white));
                    } else {//已安装插件
                        progressbar.setTextColor(mContext.getResources().getColor(R.color.bule_51a3ff));
                        progressbar.setCricleProgressColor(mContext.getResources().getColor(R.color.bule_51a3ff));
                    }
                    btnOperate.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    tvProStatus.setVisibility(View.GONE);
                    int rate = Math.round((((float) pluginBean.getNowdl()) / pluginBean.getTotaldl()) * (float) 100);
                    progressbar.setProgress(rate);
                    break;
                case 3:
                    btnOperate.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    tvStatus.setText(mContext.getString(R.string.plugin_installing));
                    break;
                // Statuses 4, 9 and 15 share one layout: the button offers update when
                // getUpgradable is 1 and remove otherwise.
                case 4:
                case 9:
                case 15:
                    btnOperate.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    if (pluginBean.getUpgradable() == 1) {
                        btnOperate.setText(mContext.getString(R.string.plugin_update));
                        toAction = "update";
                    } else {
                        btnOperate.setText(mContext.getString(R.string.uninstall));
                        toAction = "remove";
                    }
                    // On a device that HSH100Util.isSupportVersion says does not support V1.25.0,
                    // plugin id 8 gets no button in this state.
                    if (!HSH100Util.isSupportVersion(mContext, "V1.25.0") && pluginBean.getId() == 8) {
                        btnOperate.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    btnOperate.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    tvProStatus.setVisibility(View.GONE);
                    tvStatus.setText(mContext.getString(R.string.plugin_updating));
                    break;
                case 6:
                    btnOperate.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    tvStatus.setText(mContext.getString(R.string.plugin_wating));
                    break;
                case 7:
                    btnOperate.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    tvStatus.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    tvStatus.setText(mContext.getString(R.string.uninstalling));

                    break;
                // Statuses 8, 10, 14 and 16 show a retry button; its style and the action it sends
                // depend on the section, and installed rows choose update or remove by
                // getUpgradable.
                case 8:
                case 10:
                case 14:
                case 16:
                    btnOperate.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    btnOperate.setText(mContext.getString(R.string.retry));
                    if (pluginBean.getBelongDoneList() == 0) { //可安装插件列表
                        btnOperate.setBackgroundResource(R.drawable.bg_20_white);
                        btnOperate.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        toAction = "install";
                    } else {//已安装插件列表
                        btnOperate.setBackgroundResource(R.drawable.operate_red_button_selector);
                        btnOperate.setTextColor(ContextCompat.getColor(mContext, R.color.warning_text));
                        if (pluginBean.getUpgradable() == 1) {
                            toAction = "update";
                        } else {
                            toAction = "remove";
                        }
                    }
                    break;
            }

            // Plugin id 7 on a device for which isSupportCDNDevice returns true gets its own rules
            // for the tag and badge; every other plugin hides the tag and shows a dot only when
            // getUpgradable is 1.
            if (HSH100Util.isSupportCDNDevice() && pluginBean.getId() == 7) {
                // With an update pending: if the current version is already V1.1.0 or later, only
                // the dot shows; if the update would reach V1.1.0, the tag shows and the dot is
                // hidden; otherwise only the dot shows.
                if (pluginBean.getUpgradable() == 1) {
                    try {
                        if (HSH100Util.compareVersion(pluginBean.getCurrentVer(), "V1.1.0") >= 0) {
                            tvCDN.setVisibility(View.GONE);
                            badge.setBadgeNumber(-1);
                        } else if (HSH100Util.compareVersion(pluginBean.getLatestVer(), "V1.1.0") >= 0) {
                            tvCDN.setVisibility(View.VISIBLE);
                            badge.setBadgeNumber(0);
                        } else {
                            tvCDN.setVisibility(View.GONE);
                            badge.setBadgeNumber(-1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a pending update the dot is hidden in every case, and the tag shows
                    // only when getUpgradable is -1 and the latest version is V1.1.0 or later.
                    try {
                        if (pluginBean.getUpgradable() == -1 && HSH100Util.compareVersion(pluginBean.getLatestVer(), "V1.1.0") >= 0) {
                            tvCDN.setVisibility(View.VISIBLE);
                            badge.setBadgeNumber(0);
                        } else {
                            tvCDN.setVisibility(View.GONE);
                            badge.setBadgeNumber(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                tvCDN.setVisibility(View.GONE);
                if (pluginBean.getUpgradable() == 1) {
                    badge.setBadgeNumber(-1);
                } else {
                    badge.setBadgeNumber(0);
                }
            }
            // The listener is replaced on each refresh so it captures the current bean; toAction
            // is read at click time, so the latest refresh decides the action.
            btnOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIWidgetOnClick != null)
                        mIWidgetOnClick.onRightWidgetClick(pluginBean, toAction);
                }
            });
        }

        /**
         * Sets margins, background, icon, text sizes and colours for the installed style
         * (getBelongDoneList 1) or the available style (0); any other value leaves the row's
         * earlier styling in place. Both branches set every property, so a recycled holder
         * switching sections is fully restyled.
         */
        private void showPluginView(HSPluginBean pluginBean) {
            if (pluginBean.getBelongDoneList() == 1) {  //已安装插件
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) rootView.getLayoutParams();
                layoutParams.leftMargin = DensityUtil.dip2px(mContext, 6);
                layoutParams.rightMargin = DensityUtil.dip2px(mContext, 6);
                layoutParams.topMargin = DensityUtil.dip2px(mContext, 5);
                layoutParams.bottomMargin = DensityUtil.dip2px(mContext, 5);
                rootView.setLayoutParams(layoutParams);
                rootView.setBackgroundResource(R.mipmap.plugin_bg);
                imgPlugin.setImageResource(HSPluginUtil.getInstalledPluginImgId(pluginBean.getId()));
                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                RelativeLayout.LayoutParams imgPluginParams = (RelativeLayout.LayoutParams) imgPlugin.getLayoutParams();
                imgPluginParams.leftMargin = DensityUtil.dip2px(mContext, 14);
                imgPlugin.setLayoutParams(imgPluginParams);
                relativeLayoutParams.rightMargin = DensityUtil.dip2px(mContext, 20);
                relativeLayout.setLayoutParams(relativeLayoutParams);
                tvPluginName.setTextSize(16);
                tvPluginName.setTextColor(mContext.getResources().getColor(R.color.C_2D2D2D));
                tvDescription.setVisibility(View.GONE);
                btnOperate.setBackgroundResource(R.drawable.operate_blue_button_selector);
                btnOperate.setTextColor(ContextCompat.getColor(mContext, R.color.bule_51a3ff));

                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.bule_51a3ff));
                tvProStatus.setTextColor(ContextCompat.getColor(mContext, R.color.bule_51a3ff));
            } else if (pluginBean.getBelongDoneList() == 0) { //可安装插件
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) rootView.getLayoutParams();
                layoutParams.leftMargin = DensityUtil.dip2px(mContext, 14);
                layoutParams.rightMargin = DensityUtil.dip2px(mContext, 14);
                layoutParams.topMargin = DensityUtil.dip2px(mContext, 8);
                layoutParams.bottomMargin = DensityUtil.dip2px(mContext, 8);
                rootView.setLayoutParams(layoutParams);
                rootView.setBackgroundResource(HSPluginUtil.getPluginBg(pluginBean.getId()));
                imgPlugin.setImageResource(HSPluginUtil.getAvailablePluginImgId(pluginBean.getId()));

                RelativeLayout.LayoutParams imgPluginParams = (RelativeLayout.LayoutParams) imgPlugin.getLayoutParams();
                imgPluginParams.leftMargin = DensityUtil.dip2px(mContext, 4);
                imgPlugin.setLayoutParams(imgPluginParams);

                RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                relativeLayoutParams.rightMargin = DensityUtil.dip2px(mContext, 12);
                relativeLayout.setLayoutParams(relativeLayoutParams);

                tvPluginName.setTextSize(18);
                tvPluginName.setTextColor(mContext.getResources().getColor(R.color.white));
                tvDescription.setText(HSPluginUtil.getPluginDes(mContext.getApplicationContext(), pluginBean.getId()));
                tvDescription.setVisibility(View.VISIBLE);
                btnOperate.setBackgroundResource(R.drawable.bg_20_white);
                btnOperate.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                tvProStatus.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            }
        }

        /**
         * Called when a drag picks up this row; it is dimmed until onItemClear.
         */
        @Override
        public void onItemSelected() {
            rootView.setAlpha(0.5f);
        }

        /**
         * When a drag ends, saves a deep copy of the installed section as it now stands in
         * mPlugins, the last mInstalledPlugins.size() rows. setPlugins later uses this copy to
         * reorder the installed snapshot.
         */
        @Override
        public void onItemClear() {
            // The slice is a view of mPlugins, so it is wrapped in a new ArrayList before the deep
            // copy.
            List<HSPluginBean> dragemList = mPlugins.subList(mPlugins.size() - mInstalledPlugins.size(), mPlugins.size());
            try {
                mTmpSortInstalledPlugins = HSPluginUtil.deepCopy(new ArrayList<HSPluginBean>(dragemList));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            rootView.setAlpha(1.0f);
        }
    }

    /**
     * 可安装插件列表标题
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Picks the title from the bean's type string; this holder is only created for the
         * available header, so it normally shows the uninstalled_plugin text.
         */
        public void bindView(int position) {
            String type = mPlugins.get(position).getType();
            String title = type.equals("available_header_type") ? mContext.getString(R.string.uninstalled_plugin) : mContext.getString(R.string.installed_plugin);
            tvTitle.setText(title);
        }
    }

    /**
     * 已安装插件列表标题
     */
    public class InstalledHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_cancel)
        TextView tvCancel;
        @BindView(R.id.tv_sort)
        TextView tvSort;

        /**
         * Calling refreshState here makes a newly created header match the current sort state.
         */
        public InstalledHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            tvCancel.setOnClickListener(this);
            tvSort.setOnClickListener(this);
            refreshState();
        }

        public void bindView(int position) {
            String type = mPlugins.get(position).getType();
            String title = type.equals("available_header_type") ? mContext.getString(R.string.uninstalled_plugin) : mContext.getString(R.string.installed_plugin);
            tvTitle.setText(title);
        }

        /**
         * Outside sort mode only the sort button shows, with the sort label; in sort mode the
         * cancel button also shows and the sort button reads finish.
         */
        private void refreshState() {
            if (mSortState == SortState.IDLE) {
                tvCancel.setVisibility(View.GONE);
                tvSort.setText(R.string.sort);
                tvSort.setTextColor(mContext.getResources().getColor(R.color.C_7A86A1));
            } else {
                tvCancel.setVisibility(View.VISIBLE);
                tvSort.setText(R.string.finish);
                tvSort.setTextColor(mContext.getResources().getColor(R.color.bule_51a3ff));
            }
        }

        /**
         * The sort button toggles sort mode, and cancel leaves it while restoring the list saved
         * at entry. Both end with a full refresh so every installed row redraws with or without
         * its drag handle.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_sort:
                    // Entering sort mode: the deep copy of mPlugins becomes the snapshot that
                    // cancel restores, and the installed tail is recorded as the starting order.
                    if (mSortState == SortState.IDLE) {
                        mSortState = SortState.ING;
                        // The cleared or new list is replaced by the deep copy below unless that
                        // copy throws.
                        if (null != mTmpPlugins) {
                            mTmpPlugins.clear();
                        } else {
                            mTmpPlugins = new ArrayList<>();
                        }
                        try {
                            mTmpPlugins = HSPluginUtil.deepCopy(mPlugins);
                            mSortInstalledPlugins = new ArrayList<>(mPlugins.subList(mPlugins.size() - mInstalledPlugins.size(), mPlugins.size()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Finishing: records the current installed order, then passes every
                        // non-header bean in display order to the repository, which processes them
                        // and saves them to local storage.
                        mSortState = SortState.IDLE;
                        List<HSPluginBean> list = new ArrayList<>();
                        mSortInstalledPlugins = new ArrayList<>(mPlugins.subList(mPlugins.size() - mInstalledPlugins.size(), mPlugins.size()));
                        // With an empty mPlugins nothing is passed to the repository.
                        if (mPlugins.size() > 0) {
                            for (HSPluginBean plugin :
                                    mPlugins) {
                                if (!"available_header_type".equals(plugin.getType()) && !"installed_header_type".equals(plugin.getType())) {
                                    list.add(plugin);
                                }
                            }
                            HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(mContext), HSPluginsLocalDataSource.getInstance()).processLoadedPlugins(list);
                            HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(mContext), HSPluginsLocalDataSource.getInstance()).savePluginsInLocalDataSource(list);
                        }

                    }
                    refreshState();
                    notifyDataSetChanged();
                    break;
                // Cancelling draws the IDLE state first, then swaps in a deep copy of the snapshot
                // and refreshes again so the pre-drag order reappears.
                case R.id.tv_cancel:
                    mSortState = SortState.IDLE;
                    refreshState();
                    notifyDataSetChanged();
                    if (!mTmpPlugins.isEmpty()) {
                        try {
                            // mPlugins is replaced here rather than cleared, so a list obtained
                            // earlier from getTotalData no longer matches what is shown.
                            mPlugins = HSPluginUtil.deepCopy(mTmpPlugins);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Position of the installed header, or -1 when there are no installed plugins. It is 0 when
     * there are no available plugins; otherwise it follows the available header and rows, e.g. 3
     * available plugins fill positions 0 to 3, so the installed header is at 4.
     */
    public int getInstallHeaderPos() {
        if (mInstalledPlugins.size() == 0) {
            return -1;
        } else if (mAvailablePlugins.size() == 0) {
            return 0;
        } else {
            return mAvailablePlugins.size() + 1;
        }

    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null stops clicks from
     * being reported.
     */
    public void addIWidgetOnClickListener(IWidgetOnClick listener) {
        mIWidgetOnClick = listener;
    }

}
