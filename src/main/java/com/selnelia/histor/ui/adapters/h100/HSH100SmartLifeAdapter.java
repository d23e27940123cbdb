/*
 * Feeds a RecyclerView with plugin rows, framed by an optional header view at position 0 and an
 * optional footer view at the last position. setPlugins replaces the rows and recomputes two flags
 * that only the footer reads. refreshCurrentPlugin patches one row's status and posts a payload
 * change, so only that row's status views are redrawn. getItemCount, getItemViewType and
 * getRealPosition all read mHeaderView and mFooterView to agree on the one-position header offset.
 */
package com.selnelia.histor.ui.adapters.h100;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selnelia.histor.R;
import com.selnelia.histor.h100.smartlife.HSPluginUtil;
import com.selnelia.histor.h100.smartlife.data.HSPluginBean;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.selnelia.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.selnelia.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.selnelia.histor.ui.view.SectorProgressBar;
import com.selnelia.histor.utils.DensityUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.RegionUtil;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class HSH100SmartLifeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int HEADER = 1;
    public static final int ITEM = 2;
    public static final int FOOTER = 3;

    /**
     * Each is reused as the single view of its holder, and a non-null value is what adds its row
     * to getItemCount.
     */
    private View mHeaderView;
    private View mFooterView;
    /**
     * Assigned once here and never replaced; setPlugins clears and refills it, and it holds the
     * caller's own bean objects, so the setters in refreshCurrentPlugin change them for the caller
     * too.
     */
    private List<HSPluginBean> mPlugins = new ArrayList<>();
    private Context mContext;
    private View.OnClickListener clickListener;
    /**
     * Reset at the start of each setPlugins call and read only by FooterViewHolder.bindView, so
     * the footer shows new values only after it is rebound.
     */
    private boolean upgradable = false;
    private boolean cdnUpgrade = false;
    /**
     * onBindViewHolder never reads this value; any non-empty payload list selects the partial
     * refresh.
     */
    private static final String PAYLOAD = "payloadTag";

    public HSH100SmartLifeAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * plugins must not be null. An empty list clears the rows and leaves both flags false without
     * any CDN lookup.
     */
    public void setPlugins(List<HSPluginBean> plugins) {
        upgradable = false;
        cdnUpgrade = false;
        if (mPlugins != null && mPlugins.size() > 0) {
            mPlugins.clear();
        }
        if (plugins.isEmpty()) {
            notifyDataSetChanged();
            return;
        }
        // upgradable turns true at the first plugin whose getUpgradable() is 1, and the loop stops
        // there.
        for (int i = 0; i < plugins.size(); i++) {
            HSPluginBean bean = plugins.get(i);
            if (bean.getUpgradable() == 1) {
                upgradable = true;
                break;
            }
        }
        // cdnUpgrade is computed only when both the region and the device checks pass; otherwise
        // it keeps the false set above.
        if (RegionUtil.isChineseMainLand()) {
            if (HSH100Util.isSupportCDNDevice()) {
                HSPluginsRepository pluginsRepository = HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(mContext), HSPluginsLocalDataSource.getInstance());
                // The check reads the repository's cached list, not the plugins argument, so a
                // null cache leaves cdnUpgrade false.
                List<HSPluginBean> cacheList = pluginsRepository.getCachedPlugins();
                if (cacheList != null) {
                    for (HSPluginBean bean : cacheList) {
                        // Only the first cached bean with id 7 is examined; the break after the
                        // switch ends the search.
                        if (bean.getId() == 7) {
                            // The CDN hint is shown when the plugin can reach V1.1.0 or later
                            switch (bean.getUpgradable()) {
                                // For -1 only the latest version counts. If compareVersion throws,
                                // the stack trace is printed and cdnUpgrade stays false from the
                                // reset.
                                case -1:
                                    try {
                                        cdnUpgrade = HSH100Util.compareVersion(bean.getLatestVer(), "V1.1.0") >= 0;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 0:
                                    cdnUpgrade = false;
                                    break;
                                // For 1, a plugin already at V1.1.0 or later gets no hint.
                                // Otherwise the latest version decides: current V1.0.5 with latest
                                // V1.2.0 gives true.
                                case 1:
                                    try {
                                        boolean alreadyNew = HSH100Util.compareVersion(bean.getCurrentVer(), "V1.1.0") >= 0;
                                        if (alreadyNew) {
                                            cdnUpgrade = false;
                                        } else {
                                            cdnUpgrade = HSH100Util.compareVersion(bean.getLatestVer(), "V1.1.0") >= 0;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    cdnUpgrade = false;
                                    break;
                            }
                            break;
                        }
                    }
                }

            }
            if (HSH100Util.isH100DeluxeEdition()) {
                HSPluginsRepository pluginsRepository = HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(mContext), HSPluginsLocalDataSource.getInstance());
                List<HSPluginBean> cacheList = pluginsRepository.getCachedPlugins();
                if (cacheList != null) {
                    for (HSPluginBean bean : cacheList) {
                        if (bean.getId() == 23) {
                            switch (bean.getUpgradable()) {
                                case -1:
                                    break;
                                case 0:
                                    break;
                                case 1:
                                    break;
                            }
                        }
                    }
                }
            }
        }
        // The beans are appended only after the flags are set, so the full refresh rebinds the
        // footer with the new values.
        mPlugins.addAll(plugins);
        notifyDataSetChanged();
    }

    /**
     * Matches by id and copies only the status, the success-tip flag, the download counters and
     * upgradable into the stored bean.
     */
    public void refreshCurrentPlugin(HSPluginBean plugin) {
        boolean ifExist = false;
        if (!mPlugins.isEmpty()) {
            for (int i = 0; i < mPlugins.size(); i++) {
                if (mPlugins.get(i).getId() == plugin.getId()) {
                    mPlugins.get(i).setStatus(plugin.getStatus());
                    mPlugins.get(i).setShowSuccessTip(plugin.isShowSuccessTip());
                    mPlugins.get(i).setNowdl(plugin.getNowdl());
                    mPlugins.get(i).setTotaldl(plugin.getTotaldl());
                    mPlugins.get(i).setUpgradable(plugin.getUpgradable());
                    // Adds the header offset: with a header, the plugin at index 2 is redrawn at
                    // position 3 through the payload path.
                    int position = mHeaderView != null ? i + 1 : i;
                    notifyItemChanged(position, PAYLOAD);
                    ifExist = true;
                    break;
                }
            }
        }
        // An unknown id is appended and a full refresh is posted. The recursive call then finds
        // the bean and posts its payload change, so it recurses only one level.
        if (!ifExist) {
            mPlugins.add(plugin);
            this.notifyDataSetChanged();
            refreshCurrentPlugin(plugin);
        }
    }


    /**
     * Returns the live list, not a copy, so changes made through it skip the adapter's
     * notifications.
     */
    public List<HSPluginBean> getmPlugins() {
        return mPlugins;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // HEADER and FOOTER arise only when the matching view is set, so the stored view is
        // non-null here.
        if (viewType == HEADER) {
            mHeaderView.setOnClickListener(clickListener);
            return new HeaderViewHolder(mHeaderView);
        }
        if (viewType == FOOTER) {
            mFooterView.setOnClickListener(clickListener);
            return new FooterViewHolder(mFooterView);
        }
        // Inflated without attaching to the parent, as RecyclerView requires. The listener is set
        // once, so a later setClickListener misses existing holders.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_smart_life, parent, false);
        itemView.setOnClickListener(clickListener);
        return new ItemViewHolder(itemView);
    }

    /**
     * Left empty because RecyclerView calls the payload overload below, which also does the full
     * bind when payloads is empty.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindView();
            return;
        }
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bindView();
            return;
        }
        int realPosition = getRealPosition(holder);
        if (payloads.isEmpty()) {
            ((ItemViewHolder) holder).bindView(realPosition);
        } else {
            ((ItemViewHolder) holder).refreshTargetView(mPlugins.get(realPosition));
        }
    }


    /**
     * Takes the header offset off the holder's layout position; with a header, layout position 1
     * is list index 0.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // 4 plugins with both a header and a footer give 6 rows.
        int itemCount = mPlugins != null ? mPlugins.size() : 0;
        if (mHeaderView != null) {
            itemCount++;
        }
        if (mFooterView != null) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView != null && position == 0) {
            return HEADER;
        }
        // With 6 rows, position 5 is FOOTER and positions 1 to 4 are items.
        if (mFooterView != null && (position + 1) == getItemCount()) {
            return FOOTER;
        }
        return ITEM;
    }

    /**
     * The view passed in must contain tv_title, or bindView fails on a null field.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.img_right_jump)
        ImageView imgRightJump;
        private Badge badge;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            imgRightJump = itemView.findViewById(R.id.img_right_jump);
        }

        public void bindView() {
            tvTitle.setText(mContext.getString(R.string.smart_life));
        }

    }


    public class FooterViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_more)
        TextView tvMove;
        @BindView(R.id.tv_cdn)
        TextView tvCDN;
        private Badge badge;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMove = itemView.findViewById(R.id.tv_more);
            tvCDN = itemView.findViewById(R.id.tv_cdn);
            // Created once per holder and anchored to tvMove's top-end corner without a shadow, so
            // each bind only changes its number.
            badge = new QBadgeView(mContext).bindTarget(tvMove)
                    .setBadgeGravity(Gravity.TOP | Gravity.END)
                    .setBadgePadding(7, true)
                    .setBadgeTextColor(mContext.getResources().getColor(R.color.C_FF7366))
                    .setGravityOffset(0, 0, true)
                    .setShowShadow(false);
        }

        public void bindView() {
            // The CDN hint takes priority and hides the badge even when upgradable is true. In
            // QBadgeView, 0 hides the badge and -1 draws a dot with no number.
            if (cdnUpgrade) {
                tvCDN.setVisibility(View.VISIBLE);
                badge.setBadgeNumber(0);
            } else {
                tvCDN.setVisibility(View.GONE);
                if (upgradable) {
                    badge.setBadgeNumber(-1);
                } else {
                    badge.setBadgeNumber(0);
                }
            }
        }
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_content_view)
        View itemContentView;
        @BindView(R.id.img_plugin)
        ImageView imgPlugin;
        @BindView(R.id.tv_plugin_name)
        TextView tvPluginName;
        @BindView(R.id.tv_description)
        TextView tvDescription;
        @BindView(R.id.sectorProgressBar)
        SectorProgressBar progressBar;
        @BindView(R.id.img_tip)
        ImageView imgTip;


        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            itemContentView = itemView.findViewById(R.id.item_content_view);
            imgPlugin = itemView.findViewById(R.id.img_plugin);
            tvPluginName = itemView.findViewById(R.id.tv_plugin_name);
            tvDescription = itemView.findViewById(R.id.tv_description);
            progressBar = itemView.findViewById(R.id.sectorProgressBar);
            imgTip = itemView.findViewById(R.id.img_tip);
        }

        public void bindView(int position) {
            HSPluginBean bean = mPlugins.get(position);
            itemContentView.setBackgroundResource(HSPluginUtil.getPluginBgId(bean.getId()));

            imgPlugin.setImageResource(HSPluginUtil.getPluginIconId(bean.getId()));
            tvPluginName.setText(HSPluginUtil.getPluginName(mContext.getApplicationContext(), bean.getId()));
            refreshTargetView(bean);

            // The first item gets a 10dp left margin. Other items are set back to 0, because a
            // recycled holder may still carry the first item's margin.
            if (position == 0) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemContentView.getLayoutParams();
                params.leftMargin = DensityUtil.dip2px(mContext, 10.0F);
                itemContentView.setLayoutParams(params);
            } else {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemContentView.getLayoutParams();
                params.leftMargin = DensityUtil.dip2px(mContext, 0.0F);
                itemContentView.setLayoutParams(params);
            }

        }

        private void refreshTargetView(HSPluginBean bean) {
            switch (bean.getStatus()) {
                // Each listed case sets clickability, all three visibilities and the description,
                // so a recycled row keeps no stale state; an unlisted status leaves the views as
                // they were. Statuses 0, 4, 15, 9, 10 and 16 are clickable.
                case 0:
                    itemContentView.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                    imgTip.setVisibility(View.GONE);
                    imgPlugin.setVisibility(View.VISIBLE);
                    tvDescription.setText("");
                    break;
                case 1:
                    itemContentView.setClickable(false);
                    progressBar.setVisibility(View.VISIBLE);
                    imgTip.setVisibility(View.GONE);
                    imgPlugin.setVisibility(View.GONE);
                    // The percentage is nowdl/totaldl*100, rounded: 30 of 120 gives 25. With
                    // totaldl 0 the float division yields NaN, which rounds to 0, when nowdl is 0,
                    // and Infinity, which rounds to Integer.MAX_VALUE, otherwise.
                    int process = Math.round((float) (bean.getNowdl()) / (float) (bean.getTotaldl()) * 100);
                    progressBar.setProgress(process);
                    tvDescription.setText(mContext.getString(R.string.plugin_downloading));
                    break;
                case 3:
                    itemContentView.setClickable(false);
                    progressBar.setVisibility(View.GONE);
                    imgTip.setVisibility(View.GONE);
                    imgPlugin.setVisibility(View.GONE);
                    tvDescription.setText(mContext.getString(R.string.plugin_installing));

                    break;
                case 8:
                case 14:
                    itemContentView.setClickable(false);
                    //failFlag
                    progressBar.setVisibility(View.GONE);
                    imgTip.setImageResource(R.mipmap.fail);
                    imgTip.setVisibility(View.GONE);
                    imgPlugin.setVisibility(View.VISIBLE);
                    tvDescription.setText("");
                    break;
                case 4:
                case 15:
                    itemContentView.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                    // With the tip flag, the success image replaces the icon and the installed
                    // text shows. Without it, the row looks the same as status 0.
                    if (bean.isShowSuccessTip()) {
                        imgTip.setImageResource(R.mipmap.success);
                        imgTip.setVisibility(View.VISIBLE);
                        imgPlugin.setVisibility(View.GONE);
                        tvDescription.setText(mContext.getString(R.string.installed_success));
                    } else {
                        imgTip.setVisibility(View.GONE);
                        imgPlugin.setVisibility(View.VISIBLE);
                        tvDescription.setText("");
                    }

                    break;
                case 5:
                    itemContentView.setClickable(false);
                    progressBar.setVisibility(View.VISIBLE);
                    imgTip.setVisibility(View.GONE);
                    imgPlugin.setVisibility(View.GONE);
                    // Same percentage as status 1, with the updating text.
                    int updateProcess = Math.round((float) (bean.getNowdl()) / (float) (bean.getTotaldl()) * 100);
                    progressBar.setProgress(updateProcess);
                    tvDescription.setText(mContext.getString(R.string.plugin_updating));
                    break;
                case 6:
                    itemContentView.setClickable(false);
                    progressBar.setVisibility(View.GONE);
                    imgTip.setVisibility(View.GONE);
                    imgPlugin.setVisibility(View.VISIBLE);
                    tvDescription.setText(mContext.getString(R.string.plugin_wating));

                    break;
                case 7:
                    itemContentView.setClickable(false);
                    progressBar.setVisibility(View.GONE);
                    imgTip.setVisibility(View.GONE);
                    imgPlugin.setVisibility(View.VISIBLE);
                    tvDescription.setText(mContext.getString(R.string.uninstalling));
                    break;
                case 9:
                    itemContentView.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                    // Same display as statuses 4 and 15.
                    if (bean.isShowSuccessTip()) {
                        imgTip.setImageResource(R.mipmap.success);
                        imgTip.setVisibility(View.VISIBLE);
                        imgPlugin.setVisibility(View.GONE);
                        tvDescription.setText(mContext.getString(R.string.installed_success));
                    } else {
                        imgTip.setVisibility(View.GONE);
                        imgPlugin.setVisibility(View.VISIBLE);
                        tvDescription.setText("");
                    }
                    break;
                case 10:
                    itemContentView.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                    imgTip.setImageResource(R.mipmap.fail);
                    imgTip.setVisibility(View.GONE);
                    imgPlugin.setVisibility(View.VISIBLE);
                    tvDescription.setText("");
                    break;
                case 16:
                    itemContentView.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                    imgTip.setImageResource(R.mipmap.fail);
                    imgTip.setVisibility(View.GONE);
                    imgPlugin.setVisibility(View.VISIBLE);
                    tvDescription.setText("");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * The insert at 0 shifts every row down by one, which getRealPosition undoes.
     */
    public void addHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public void addFooterView(View view) {
        if (mFooterView == null) {
            mFooterView = view;
            // getItemCount already counts the new footer, so minus one is its position: 4 plugins
            // and a header give 6 rows and an insert at 5.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void removeFooterView() {
        if (mFooterView != null) {
            mFooterView = null;
            // With the footer cleared, getItemCount equals its old position: 6 rows become 5, and
            // the removal is reported at 5.
            notifyItemRemoved(getItemCount());
        }
    }

    /**
     * One listener serves every row type. It is attached only when holders are created, so call
     * this before the list is shown.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

}
