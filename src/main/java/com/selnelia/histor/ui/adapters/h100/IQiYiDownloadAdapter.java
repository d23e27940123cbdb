/*
 * Download-task list for a recycler view, shown as two collapsible groups: unfinished tasks under
 * one header and finished tasks under another. generateList splits incoming beans by status and
 * builds mTotalData as a flat run of header, visible unfinished items, header, visible finished
 * items. Every position the recycler view uses indexes into that list. getItemViewType maps each
 * entry to a header, finished or transferring holder, and each holder's bindData reads the bean at
 * its position. Tapping a header flips its expanded flag, and generateListByLocalData inserts or
 * removes that group in place before a full redraw.
 */
package com.selnelia.histor.ui.adapters.h100;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.IQiYiDownloadBean;
import com.selnelia.histor.ui.view.CircleProgressView;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.IQiYiUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class IQiYiDownloadAdapter extends RecyclerView.Adapter {
    private List<IQiYiDownloadBean.DataBean.AllBean> mFinishedData = new ArrayList<>();//缓存已完成数据
    private List<IQiYiDownloadBean.DataBean.AllBean> mUnFinishedData = new ArrayList<>();//缓存未完成数据
    /**
     * Flat list behind the view: position 0 is always the unfinished header, and the finished
     * header follows whatever unfinished items are visible.
     */
    private List<IQiYiDownloadBean.DataBean.AllBean> mTotalData = new ArrayList<>();//缓存全部数据
    /**
     * Header beans live as long as the adapter, so their expanded flags survive each refresh.
     */
    private IQiYiDownloadBean.DataBean.AllBean unFinishedHeader = new IQiYiDownloadBean.DataBean.AllBean();
    private IQiYiDownloadBean.DataBean.AllBean finishedHeader = new IQiYiDownloadBean.DataBean.AllBean();
    /**
     * HEADER, ITEM_TRANSFERRING and ITEM_DOWNLOADED are view types, while DOWNLOADING, FINISHED
     * and WAITING are download-status codes. The two sets are compared against different values,
     * so sharing the number 2 does not clash.
     */
    private static final int HEADER = 0;//头布局
    private static final int ITEM_TRANSFERRING = 1;//传输中的item
    private static final int ITEM_DOWNLOADED = 2;//已下载的item
    private static final int DOWNLOADING = 2;//下载中
    private static final int FINISHED = 8;//已完成
    private static final int WAITING = 1;//等待中
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Prefix joined directly to a finished item's save path when that item is opened.
     */
    private String dataPath;

    public IQiYiDownloadAdapter(Context context, List<IQiYiDownloadBean.DataBean.AllBean> mData, String dataPath) {
        mContext = context;
        this.dataPath = dataPath;
        inflater = LayoutInflater.from(context);
        // Marking these beans as headers makes getItemViewType return HEADER for them.
        unFinishedHeader.setHeader(true);
        finishedHeader.setHeader(true);
        generateList(mData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == HEADER) {
            View view = inflater.inflate(R.layout.item_taskmanager_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == ITEM_TRANSFERRING) {
            View view = inflater.inflate(R.layout.item_iqiyi_downloading, parent, false);
            holder = new TransferringViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_taskmanager_finished, parent, false);
            holder = new FinishedViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindData(position);
        } else if (holder instanceof TransferringViewHolder) {
            ((TransferringViewHolder) holder).bindData(position);
        } else if (holder instanceof FinishedViewHolder) {
            ((FinishedViewHolder) holder).bindData(position);
        }
    }

    @Override
    public int getItemCount() {
        return mTotalData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A header entry gives HEADER and status 8 gives ITEM_DOWNLOADED; any other status,
        // whether waiting, downloading or anything else, gives ITEM_TRANSFERRING.
        return mTotalData.get(position).isHeader() ? HEADER : mTotalData.get(position).getDownloadStatus() == FINISHED ?
                ITEM_DOWNLOADED : ITEM_TRANSFERRING;
    }

    /**
     * Rebuilds all three lists from the new data and redraws; each group stays open or closed
     * because the header beans are reused.
     */
    public void refresh(List<IQiYiDownloadBean.DataBean.AllBean> mData) {
        generateList(mData);
        notifyDataSetChanged();
    }

    /**
     * Called with a header's position after its flag has been flipped. Position 0 is the
     * unfinished header, whose items go in at index 1; any other position is the finished header,
     * whose items go right after it. For example, with the unfinished group collapsed the finished
     * header sits at 1 and its items are inserted from index 2. Collapsing removes the group's
     * beans from mTotalData.
     */
    private void generateListByLocalData(int position) {
        if (position == 0) {
            if (unFinishedHeader.isExpanded()) {
                mTotalData.addAll(1, mUnFinishedData);
            } else {
                mTotalData.removeAll(mUnFinishedData);
            }
        } else {
            if (finishedHeader.isExpanded()) {
                mTotalData.addAll(position + 1, mFinishedData);
            } else {
                mTotalData.removeAll(mFinishedData);
            }
        }
    }

    /**
     * Rebuilds from scratch. Each downloading bean is pushed to the front of the unfinished list,
     * so statuses A=1, B=2, C=8, D=2 give unfinished [D, B, A] and finished [C].
     */
    private void generateList(List<IQiYiDownloadBean.DataBean.AllBean> mData) {
        mFinishedData.clear();
        mUnFinishedData.clear();
        mTotalData.clear();
        for (IQiYiDownloadBean.DataBean.AllBean bean : mData) {
            if (bean.getDownloadStatus() == FINISHED) {
                mFinishedData.add(bean);
            } else if (bean.getDownloadStatus() == DOWNLOADING) {
                mUnFinishedData.add(0, bean);
            } else {
                mUnFinishedData.add(bean);
            }
        }
        // Both headers are added even when their group is empty, which keeps position 0 fixed as
        // the unfinished header.
        mTotalData.add(unFinishedHeader);
        if (unFinishedHeader.isExpanded()) {
            mTotalData.addAll(mUnFinishedData);
        }
        mTotalData.add(finishedHeader);
        if (finishedHeader.isExpanded()) {
            mTotalData.addAll(mFinishedData);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvHeaderName;
        private TextView tvHeaderNum;
        private ImageView imgHeaderArrow;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvHeaderName = (TextView) itemView.findViewById(R.id.tv_header_name);
            tvHeaderNum = (TextView) itemView.findViewById(R.id.tv_header_num);
            imgHeaderArrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag must be flipped before generateListByLocalData, which reads it to
                    // decide between inserting and removing.
                    mTotalData.get(getAdapterPosition()).setExpanded(!mTotalData.get(getAdapterPosition()).isExpanded());
                    generateListByLocalData(getAdapterPosition());
                    notifyDataSetChanged();
                }
            });
        }

        public void bindData(int position) {
            // Position 0 is the unfinished header and any other header position is the finished
            // one; the count is the full group size even while the group is collapsed.
            tvHeaderName.setText(position == 0 ? mContext.getString(R.string.downloading) : mContext.getString(R.string.finished));
            tvHeaderNum.setText("(" + (position == 0 ? mUnFinishedData.size() : mFinishedData.size()) + ")");
            // A down arrow marks an expanded group, an up arrow a collapsed one.
            if (mTotalData.get(position).isExpanded()) {
                Glide.with(mContext).load(R.mipmap.arrow_down_nor).into(imgHeaderArrow);
            } else {
                Glide.with(mContext).load(R.mipmap.arrow_up_nor).into(imgHeaderArrow);
            }
        }
    }

    public class TransferringViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgFile;
        private TextView tvFileName;
        private TextView tvFromTo;
        private ProgressBar progress;
        private TextView tvTaskProcess;
        private LinearLayout llTransferError;
        private TextView tvPercent;
        private ImageView cb;
        private TextView tvTaskSpeed;
        private boolean isStop;

        AnimationDrawable animaition;
        @BindView(R.id.circle_progressbar)
        CircleProgressView circleProgressView;
        @BindView(R.id.rl_operate)
        RelativeLayout rlOperate;

        public TransferringViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills circleProgressView and rlOperate through the generated binding;
            // the other views are looked up by hand below.
            ButterKnife.bind(this, itemView);
            imgFile = (ImageView) itemView.findViewById(R.id.img_file);
            tvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);
            tvFromTo = (TextView) itemView.findViewById(R.id.tv_from_to);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            tvTaskProcess = (TextView) itemView.findViewById(R.id.tv_task_process);
            llTransferError = (LinearLayout) itemView.findViewById(R.id.ll_transfer_error);
            tvPercent = (TextView) itemView.findViewById(R.id.tv_percent);
            cb = (ImageView) itemView.findViewById(R.id.cb);
            tvTaskSpeed = (TextView) itemView.findViewById(R.id.tv_task_speed);
            isStop = false;
        }

        public void bindData(int position) {
            IQiYiDownloadBean.DataBean.AllBean allBean = mTotalData.get(position);
            // Percent is done over whole size, times 100, truncated: 250 of 1000 gives 25. With a
            // zero whole size the float division yields NaN or infinity, which the int cast turns
            // into 0 or Integer.MAX_VALUE.
            int percent = (int) (((float) Long.valueOf(allBean.getPercent())
                    / Long.valueOf(allBean.getWholeFileSize())) * 100);
            // Visibility and status are reset on every bind, because a recycled holder may still
            // have views hidden by a previous row.
            llTransferError.setVisibility(View.GONE);
            tvTaskProcess.setVisibility(View.VISIBLE);
            tvTaskSpeed.setVisibility(View.VISIBLE);
            circleProgressView.setStatus(true);
            cb.setVisibility(View.GONE);
            tvPercent.setVisibility(View.VISIBLE);
            rlOperate.setVisibility(View.VISIBLE);
            tvFileName.setText(allBean.getSavepath());
            tvFromTo.setText(ToolUtils.formatSize(mContext, Long.valueOf(allBean.getPercent())) + "/"
                    + ToolUtils.formatSize(mContext, Long.valueOf(allBean.getWholeFileSize())));
            circleProgressView.setProgress(percent);
            if (allBean.getSpeed() != null) {
                // Speed is multiplied by 1000 before formatting, so a speed of 1.5 is formatted as
                // 1500; with no speed the label is hidden.
                tvTaskSpeed.setText(HSFileUtil.formatFromSize(Float.valueOf(allBean.getSpeed()) * 1000) + "/s");
            } else {
                tvTaskSpeed.setVisibility(View.GONE);
            }
            // Waiting shows the wait text and hides the speed, and downloading hides the process
            // text but keeps the speed. Any other status reaching this holder shows the error
            // layout and passes false to the circle's status.
            if (allBean.getDownloadStatus() == WAITING) {
                tvTaskProcess.setText(mContext.getString(R.string.wait_transfer));
                tvPercent.setText(percent + "%");
                tvTaskSpeed.setVisibility(View.GONE);
            } else if (allBean.getDownloadStatus() == DOWNLOADING) {
                tvTaskProcess.setVisibility(View.GONE);
                tvPercent.setText(percent + "%");
            } else {
                llTransferError.setVisibility(View.VISIBLE);
                tvTaskProcess.setVisibility(View.GONE);
                tvTaskSpeed.setVisibility(View.GONE);
                circleProgressView.setStatus(false);
                tvPercent.setText(percent + "%");
            }
            tvPercent.setBackgroundResource(R.drawable.translucent);

            Glide.with(mContext).load(R.mipmap.vid_qiy).into(imgFile);
        }
    }

    private class FinishedViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgFile;
        private TextView tvFileName;
        private TextView tvFinishTime;
        private TextView tvFinishNum;
        private ImageView cb;

        public FinishedViewHolder(View itemView) {
            super(itemView);
            imgFile = (ImageView) itemView.findViewById(R.id.img_file);
            tvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);
            tvFinishTime = (TextView) itemView.findViewById(R.id.tv_finish_time);
            tvFinishNum = (TextView) itemView.findViewById(R.id.tv_finish_number);
            cb = (ImageView) itemView.findViewById(R.id.cb);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands dataPath and the save path, joined as they are, to the dialog helper,
                    // so dataPath must already end with any separator needed, for example /data/
                    // plus movie.mp4.
                    IQiYiUtil.showInvokeIQiYiDialog(mContext, dataPath +
                            mTotalData.get(getAdapterPosition()).getSavepath(), null);
                }
            });
        }

        public void bindData(int position) {
            IQiYiDownloadBean.DataBean.AllBean allBean = mTotalData.get(position);
            // The checkbox is hidden and reset to its unchosen image on each bind, so a recycled
            // row never shows an earlier selection.
            cb.setVisibility(View.GONE);
            cb.setImageResource(R.drawable.unchoose_file_selector);
            tvFileName.setText(allBean.getSavepath());

            Glide.with(mContext).load(R.mipmap.vid_qiy).into(imgFile);
            // The size text comes from the whole file size converted to a float and formatted.
            tvFinishNum.setText(HSFileUtil.formatFromSize(Float.valueOf(allBean.getWholeFileSize())));
        }
    }
}
