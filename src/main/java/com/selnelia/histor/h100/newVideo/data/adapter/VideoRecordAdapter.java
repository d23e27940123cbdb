/*
 * Binds VideoRecordBean entries to rows. Each row shows a name, a Glide thumbnail built with
 * NewVideoAdapter's URL builder, and a bar of play time against total time. The list is held by
 * reference and swapped whole by refresh.
 */
package com.selnelia.histor.h100.newVideo.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.VideoRecordBean;

import java.util.List;

/**
 * The row of recently played videos above the video grid: thumbnail, name and how far it was
 * watched.
 */
public class VideoRecordAdapter extends RecyclerView.Adapter<VideoRecordAdapter.RecordHolder> {
    private final Context mContext;
    private List<VideoRecordBean> mData;
    /**
     * One listener is shared by every row; it is attached when a row is created, so set it before
     * rows are made.
     */
    private View.OnClickListener mOnClickListener;

    public VideoRecordAdapter(Context context, List<VideoRecordBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    public void refresh(List<VideoRecordBean> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_video_record, parent, false);
        view.setOnClickListener(mOnClickListener);
        return new RecordHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        VideoRecordBean bean = mData.get(position);
        holder.tvName.setText(bean.getVideoName());
        // The max is at least 1, so a zero or negative total still gives a usable bar. For
        // example, total 0 and play 30 give max 1, and ProgressBar clamps the progress to full.
        holder.pbProgress.setMax(Math.max(bean.getTotalTime(), 1));
        holder.pbProgress.setProgress(bean.getPlayTime());
        Glide.with(mContext).load(NewVideoAdapter.thumbnailUrl(bean.getPath())).into(holder.ivThumb);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return mData == null ? 0 : mData.size();
    }

    static class RecordHolder extends RecyclerView.ViewHolder {
        final ImageView ivThumb;
        final TextView tvName;
        final ProgressBar pbProgress;

        RecordHolder(View itemView) {
            super(itemView);
            ivThumb = (ImageView) itemView.findViewById(R.id.iv_video_record_thumb);
            tvName = (TextView) itemView.findViewById(R.id.tv_video_record_name);
            pbProgress = (ProgressBar) itemView.findViewById(R.id.pb_video_record);
        }
    }
}
