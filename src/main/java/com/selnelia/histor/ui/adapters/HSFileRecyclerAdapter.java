/*
 * Flattens a day-grouped list of file items into grid rows by inserting a header row before each
 * new day, and binds headers and file cells to different layouts. refresh rebuilds itemList,
 * headerPositionList and headerSelectArray together, and view type, dayEnd, isDaySelected and
 * selectRangeChange all read those lists. Selection lives in each item's selected flag and is
 * mirrored into HSApplication's operation list by selectRangeChange. Thumbnails come from the
 * local file when it exists, else from a device URL built from saved preferences, else a type
 * icon.
 */
package com.selnelia.histor.ui.adapters;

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
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of pictures or videos grouped by day. The input items carry a header id per day
 * (1, 2, ...; 0 = no grouping); a header row (view type 1) with the date and a "select all" label
 * goes before each group. In edit mode cells show their check mark; selection is mirrored in
 * HSApplication's operation set. Local files show their own thumbnails, device files the device's.
 */
public class HSFileRecyclerAdapter extends RecyclerView.Adapter<HSFileRecyclerAdapter.Holder> {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = 1;

    protected final Context mContext;
    protected final HSFileManager.FileTypeFilter mFilter;
    /**
     * Rows in display order; a header row holds the same item object as the first file of its day.
     */
    private final List<HSFileItemForOperation> itemList = new ArrayList<>();
    /**
     * Adapter positions of the header rows, ascending because refresh appends them in order.
     */
    private final List<Integer> headerPositionList = new ArrayList<>();
    /**
     * One slot per header, filled with that header's select-all label once the header is bound.
     */
    private final List<View> headerSelectArray = new ArrayList<>();
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private View.OnTouchListener touchListener;
    /**
     * Controls check marks and select-all labels; setEdit changes it and rebinds every row.
     */
    private boolean isEdit;

    public HSFileRecyclerAdapter(Context context, HSFileManager.FileTypeFilter filter, List<HSFileItemForOperation> headerIdList) {
        mContext = context;
        mFilter = filter;
        refresh(headerIdList);
    }

    /** New items (each with its day header id); header rows are inserted before each day. */
    public void refresh(List<HSFileItemForOperation> headerIdList) {
        itemList.clear();
        headerPositionList.clear();
        headerSelectArray.clear();
        // Header id of the previous item, starting at 0 so the first non-zero id opens a header.
        // Example: A and B with id 1, then C with id 2, give rows [A, A, B, C, C] and header
        // positions [0, 3]; items with id 0 never get a header.
        int lastHeader = 0;
        if (headerIdList != null) {
            for (HSFileItemForOperation item : headerIdList) {
                int headerId = item.getFileItem().getHeaderId();
                if (headerId != 0 && headerId != lastHeader) {
                    headerPositionList.add(itemList.size());
                    itemList.add(item);
                    headerSelectArray.add(null);
                    lastHeader = headerId;
                }
                itemList.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public List<HSFileItemForOperation> getItemList() {
        return itemList;
    }

    public List<HSFileItemForOperation> getItemlist() {
        return itemList;
    }

    public List<Integer> getHeaderPositionList() {
        return headerPositionList;
    }

    /** The "select all" label of each day header, by header id - 1 (null until shown). */
    public List<View> getHeaderSelectArray() {
        return headerSelectArray;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    public void notifySingleItemChanged(int position) {
        notifyItemChanged(position);
    }

    /** Selects or clears the cells from start to end (adapter positions, headers skipped). */
    public void selectRangeChange(int start, int end, boolean isSelected) {
        // The shared list of items picked for an operation, edited in place so the selection is
        // seen wherever that list is read.
        List<HSFileItemForOperation> operation = HSApplication.getInstance().getmDataForOperation().getFileItems();
        // The range may be given in either order and is cut off at the last row; header positions
        // are skipped because each repeats a file item that is handled as part of its own day.
        for (int i = Math.min(start, end); i <= Math.max(start, end) && i < itemList.size(); i++) {
            if (headerPositionList.contains(i)) {
                continue;
            }
            HSFileItemForOperation item = itemList.get(i);
            item.getFileItem().setSelected(isSelected);
            // The contains check keeps an item from being added twice when a range overlaps
            // earlier picks.
            if (isSelected && !operation.contains(item)) {
                operation.add(item);
            } else if (!isSelected) {
                operation.remove(item);
            }
        }
        // Rebinds rows from the lower bound for |end - start| + 1 positions; a day header outside
        // this range keeps its old label until it is notified separately.
        notifyItemRangeChanged(Math.min(start, end), Math.abs(end - start) + 1);
    }

    /** The last position of the day whose header is at {@code header}. */
    private int dayEnd(int header) {
        // Walks forward from the first file until the next header position or the end of the list.
        // Example with header positions [0, 3] over five rows: dayEnd(0) stops at 3 and returns 2;
        // dayEnd(3) runs to 5 and returns 4.
        int end = header + 1;
        while (end < itemList.size() && !headerPositionList.contains(end)) {
            end++;
        }
        return end - 1;
    }

    /** Whether every file of the day whose header is at {@code header} is selected. */
    private boolean isDaySelected(int header) {
        // Checks each file from header + 1 through dayEnd; if none is unselected it reports true,
        // which makes the label offer to clear.
        for (int i = header + 1, end = dayEnd(header); i <= end; i++) {
            if (!itemList.get(i).getFileItem().isSelected()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // The contains lookup is a linear scan over the header positions.
        return headerPositionList.contains(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_grid_day_header, parent, false);
            // Header holders carry no image or check view and file holders no select-all view, so
            // each branch of onBindViewHolder touches only its own fields.
            return new Holder(view, null, (TextView) view.findViewById(R.id.tv_header_date),
                    (TextView) view.findViewById(R.id.tv_header_select_all), null);
        }
        View view = inflater.inflate(R.layout.item_grid_file, parent, false);
        return new Holder(view, (ImageView) view.findViewById(R.id.iv_image), (TextView) view.findViewById(R.id.tv_grid_name),
                null, (ImageView) view.findViewById(R.id.iv_grid_choice));
    }

    /** A header row's label, from the first file under it: its day. */
    protected String headerText(HSFileItem item) {
        // Formats the item's modify date divided by 1000 as year/month/day.
        return ToolUtils.paserTimeToYMD(item.getModifyDate() / 1000, "yyyy/MM/dd");
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        HSFileItem item = itemList.get(position).getFileItem();
        if (getItemViewType(position) == TYPE_HEADER) {
            holder.tvText.setText(headerText(item));
            holder.tvSelectAll.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            // The label text is recomputed on every bind, so notifying the header row after a
            // change switches it between select-all and cancel.
            holder.tvSelectAll.setText(isDaySelected(position) ? R.string.picture_cancle_select : R.string.picture_select_all);
            // The slot index is the header id minus 1; ids with no matching slot are skipped
            // rather than stored.
            int index = item.getHeaderId() - 1;
            if (index >= 0 && index < headerSelectArray.size()) {
                headerSelectArray.set(index, holder.tvSelectAll);
            }
            // the label selects the day's files, or clears them once all are selected; the row's click reports the count
            holder.tvSelectAll.setOnClickListener(v -> {
                // Reads the adapter position at click time rather than the bound one, since rows
                // may have moved since binding.
                int header = holder.getAdapterPosition();
                selectRangeChange(header + 1, dayEnd(header), !isDaySelected(header));
                notifyItemChanged(header);
                if (clickListener != null) {
                    clickListener.onClick(holder.itemView);
                }
            });
            return;
        }
        holder.tvText.setText(item.getFileName());
        holder.ivChoice.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        holder.ivChoice.setImageResource(item.isSelected() ? R.drawable.choose_file_selector : R.drawable.unchoose_file_selector);
        showThumbnail(holder.ivImage, item);
        // Listeners are set on each bind because holders are recycled; a null listener clears one
        // left from an earlier bind.
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener);
        holder.itemView.setOnTouchListener(touchListener);
    }

    protected void showThumbnail(ImageView imageView, HSFileItem item) {
        String path = item.getFilePath();
        // A file present on the phone is loaded straight from disk.
        if (path != null && new File(path).exists()) {
            Glide.with(mContext).load(new File(path)).placeholder(R.mipmap.l_pic).centerCrop().into(imageView);
            return;
        }
        // Otherwise only names whose guessed content type is image or video get a device
        // thumbnail; other types, or a null URL, fall back to the extension's icon.
        String type = item.getFileName() == null ? null : URLConnection.guessContentTypeFromName(item.getFileName());
        boolean media = type != null && (type.startsWith("image/") || type.startsWith("video/"));
        String url = media ? thumbnailUrl(path) : null;
        if (url == null) {
            imageView.setImageResource(HSApplication.getFileIconId(item.getExtraName()));
        } else {
            Glide.with(mContext).load(url).placeholder(R.mipmap.l_pic).centerCrop().into(imageView);
        }
    }

    /** The device's thumbnail of a file at {@code path}, or null without a connection. */
    protected String thumbnailUrl(String path) {
        // Both values come from shared preferences with empty defaults; an empty gateway makes
        // deviceThumbnail return null.
        String gateway = SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        String token = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        return deviceThumbnail(gateway, token, path);
    }

    protected static String deviceThumbnail(String gateway, String token, String path) {
        if (gateway == null || gateway.isEmpty() || path == null) {
            return null;
        }
        try {
            // Only the path is URL-encoded as UTF-8; gateway and token go in as stored. Example:
            // path "/a b.jpg" becomes "%2Fa+b.jpg".
            return gateway + "/rest/1.1/file?access_token=" + token + "&action=get_thumbnail&quality=3&path="
                    + URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch only satisfies the checked
            // exception.
            return null;
        }
    }

    /**
     * Shared by both view types; the fields a type does not use are null.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView ivImage;
        public final TextView tvText;
        public final TextView tvSelectAll;
        public final ImageView ivChoice;

        public Holder(View itemView, ImageView ivImage, TextView tvText, TextView tvSelectAll, ImageView ivChoice) {
            super(itemView);
            this.ivImage = ivImage;
            this.tvText = tvText;
            this.tvSelectAll = tvSelectAll;
            this.ivChoice = ivChoice;
        }
    }
}
