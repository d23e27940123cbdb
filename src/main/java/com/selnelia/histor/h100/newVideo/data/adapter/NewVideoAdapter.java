/*
 * Binds HSFileItemForOperation wrappers to a RecyclerView, with an optional footer row after the
 * last item that subclasses draw by overriding bindFooter. Wrappers that have no file item yet are
 * drawn blank, so placeholders can be shown and later filled through refresh. Selection lives on
 * each HSFileItem and is mirrored into the application's operation list by selectRangeChange.
 * Thumbnails load through Glide from the device gateway via thumbnailUrl, which VideoRecordAdapter
 * also uses.
 */
package com.selnelia.histor.h100.newVideo.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Grid of the device's videos: thumbnail, name and, in edit mode, a check mark. Clicks, touches
 * and long clicks go to the listeners the screen sets; a footer row can close the grid.
 */
public class NewVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view types tell item rows apart from the footer, which is only ever the last position.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    protected final Context mContext;
    protected List<HSFileItemForOperation> mData;
    protected boolean isEdit;
    protected final HSFileManager.FileTypeFilter mFileTypeFilter;
    /**
     * When true, getItemCount adds one row and that last position binds as the footer.
     */
    private boolean hasFooter;
    private View.OnClickListener mClickListener;
    private View.OnTouchListener mOnTouchListener;
    private View.OnLongClickListener mLongClickListener;

    /**
     * The list is held by reference; refresh swaps in a new one.
     */
    public NewVideoAdapter(Context context, List<HSFileItemForOperation> data, boolean isEdit, HSFileManager.FileTypeFilter fileTypeFilter) {
        this.mContext = context;
        this.mData = data;
        this.isEdit = isEdit;
        this.mFileTypeFilter = fileTypeFilter;
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    public boolean isHasFooter() {
        return hasFooter;
    }

    public void setClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        mOnTouchListener = listener;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Redraws every row, since no finer change is reported.
     */
    public void refresh(List<HSFileItemForOperation> data, boolean isEdit) {
        this.mData = data;
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    /**
     * Marks items start..end (inclusive) selected or not, and keeps the app's list of items to
     * operate on in step.
     */
    public void selectRangeChange(int start, int end, boolean isSelected) {
        // The loop clamps start to 0 and end to the last item, and skips items whose state already
        // matches, so none is added to the operation list twice. Example: start 2, end 4, items 2
        // to 4 unselected, isSelected true; all three are marked and added.
        if (mData == null) return;
        List<HSFileItemForOperation> operation = HSApplication.getInstance().getmDataForOperation().getFileItems();
        for (int i = Math.max(0, start); i <= end && i < mData.size(); i++) {
            HSFileItemForOperation item = mData.get(i);
            HSFileItem fileItem = item.getFileItem();
            if (fileItem == null || fileItem.isSelected() == isSelected) continue;
            fileItem.setSelected(isSelected);
            if (isSelected) {
                operation.add(item);
            } else {
                operation.remove(item);
            }
        }
        notifyItemRangeChanged(start, end - start + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 items and a footer, getItemCount is 6 and only position 5 is TYPE_FOOTER.
        return hasFooter && position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        int size = mData == null ? 0 : mData.size();
        return hasFooter ? size + 1 : size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.item_video_footer, parent, false));
        }
        View view = inflater.inflate(R.layout.item_new_video, parent, false);
        // Listeners are attached only when a row view is created. Set them before the list is laid
        // out, because a later setter call reaches only rows made afterwards.
        view.setOnClickListener(mClickListener);
        view.setOnTouchListener(mOnTouchListener);
        view.setOnLongClickListener(mLongClickListener);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
            return;
        }
        VideoHolder h = (VideoHolder) holder;
        HSFileItem fileItem = mData.get(position).getFileItem();
        // A placeholder row is cleared so that a reused view shows no leftover name, check or
        // thumbnail.
        if (fileItem == null) {
            h.tvName.setText("");
            h.ivCheck.setSelected(false);
            Glide.clear(h.ivThumb);
            return;
        }
        h.tvName.setText(fileItem.getFileName());
        h.ivCheck.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        h.ivCheck.setSelected(fileItem.isSelected());
        Glide.with(mContext).load(thumbnailUrl(fileItem.getFilePath())).into(h.ivThumb);
    }

    protected void bindFooter(FooterHolder holder) {
    }

    /**
     * Builds the 1.1 thumbnail URL on the HTTP gateway. For example, "/a b.mp4" encodes to
     * "%2Fa+b.mp4". If encoding fails or the path is null, the raw path is used and the error is
     * only printed.
     */
    static String thumbnailUrl(String filePath) {
        String path = filePath;
        try {
            path = URLEncoder.encode(filePath, "UTF-8");
        } catch (UnsupportedEncodingException | NullPointerException e) {
            e.printStackTrace();
        }
        return HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
                + "/rest/1.1/file?access_token=" + ToolUtils.getH100Token() + "&action=moviethumb_download&path=" + path;
    }

    /**
     * Looks up the row's views once, so binding does not search the layout again.
     */
    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView ivThumb;
        final TextView tvName;
        final ImageView ivCheck;

        VideoHolder(View itemView) {
            super(itemView);
            ivThumb = (ImageView) itemView.findViewById(R.id.iv_video_thumb);
            tvName = (TextView) itemView.findViewById(R.id.tv_video_name);
            ivCheck = (ImageView) itemView.findViewById(R.id.iv_video_check);
        }
    }

    /**
     * The footer holds one text view, which FilteredVideoAdapter fills.
     */
    static class FooterHolder extends RecyclerView.ViewHolder {
        final TextView tvFooter;

        FooterHolder(View itemView) {
            super(itemView);
            tvFooter = (TextView) itemView.findViewById(R.id.tv_video_footer);
        }
    }
}
