/*
 * Flattens the album list into one list for the grid. It holds an empty bean as the first header,
 * then the non-custom albums in their given order, a second empty bean, then the custom albums.
 * mCustomHeaderPosition marks where that second bean sits, and it alone decides the view types and
 * which rows count as custom. The drag callback reorders mTotalData in place through getTotalData,
 * so a later bind reads the current order. Edit mode is switched by showEdit and showEditDone. In
 * edit mode custom rows get drag handles, system rows are dimmed and taps stop opening albums.
 */
package com.selnelia.histor.ui.adapters.album;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.FirstClassAlbumListBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.ui.activities.HSImageAlbumActivity;
import com.selnelia.histor.ui.fragments.album.FirstClassAlbumFragment;
import com.selnelia.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The album grid: a header row, the system albums, a second header, then the custom albums (which
 * can be dragged into a new order while editing). Headers are entries of the data list too
 * (without an album id), so list indexes equal adapter positions. A tile opens the album.
 */
public class FirstClassAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ALBUM = 0;
    private static final int TYPE_HEADER = 1;

    private final Context mContext;
    /**
     * Passed to the album screen as "currentItem".
     */
    private final int mDevice;
    /**
     * May be null, in which case the adapter's context starts the album screen.
     */
    private final FirstClassAlbumFragment mFragment;
    /**
     * Filled only by setData, and never replaced, so callers that hold it through getTotalData see
     * every later change.
     */
    private final List<FirstClassAlbumListBean.AllAlbumListBean> mTotalData = new ArrayList<>();
    private int mCustomHeaderPosition;
    private boolean isEdit;

    public FirstClassAlbumAdapter(Context context, List<FirstClassAlbumListBean.AllAlbumListBean> data, int device,
                                  FirstClassAlbumFragment fragment) {
        mContext = context;
        mDevice = device;
        mFragment = fragment;
        setData(data);
    }

    /**
     * Rebuilds the whole list on each call. A null list leaves only the two headers, so the header
     * index is 1 and the count is 2. With three system albums and two custom ones, the second
     * header lands at 4 and the count is 7.
     */
    public void setData(List<FirstClassAlbumListBean.AllAlbumListBean> data) {
        mTotalData.clear();
        // Custom albums are held aside so they can follow the second header and still keep their
        // relative order.
        List<FirstClassAlbumListBean.AllAlbumListBean> custom = new ArrayList<>();
        mTotalData.add(new FirstClassAlbumListBean.AllAlbumListBean());
        if (data != null) {
            for (FirstClassAlbumListBean.AllAlbumListBean bean : data) {
                if (bean.isCustom()) {
                    custom.add(bean);
                } else {
                    mTotalData.add(bean);
                }
            }
        }
        // Read before the second header is added, so it is exactly that header's index.
        mCustomHeaderPosition = mTotalData.size();
        mTotalData.add(new FirstClassAlbumListBean.AllAlbumListBean());
        mTotalData.addAll(custom);
        // Notifies a full change, because both the rows and the header index may have moved.
        notifyDataSetChanged();
    }

    /** All rows, headers included, in their shown (possibly re-dragged) order. */
    public List<FirstClassAlbumListBean.AllAlbumListBean> getTotalData() {
        return mTotalData;
    }

    public int getCustomHeaderPosition() {
        return mCustomHeaderPosition;
    }

    public void showEdit() {
        // Rebinding every row is what shows the handles, dims the rows and makes taps ignored.
        isEdit = true;
        notifyDataSetChanged();
    }

    public void showEditDone() {
        isEdit = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only these two indexes are headers, and every other row is an album tile.
        return position == 0 || position == mCustomHeaderPosition ? TYPE_HEADER : TYPE_ALBUM;
    }

    @Override
    public int getItemCount() {
        return mTotalData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_album_header, parent, false);
            return new HeaderHolder(view, (TextView) view.findViewById(R.id.tv_album_header));
        }
        View view = inflater.inflate(R.layout.item_first_class_album, parent, false);
        return new AlbumHolder(view, (ImageView) view.findViewById(R.id.iv_album_cover),
                (TextView) view.findViewById(R.id.tv_album_name), (TextView) view.findViewById(R.id.tv_album_count),
                (ImageView) view.findViewById(R.id.iv_album_drag));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).tvHeader.setText(position == 0 ? R.string.system_album : R.string.custom_album);
            return;
        }
        final FirstClassAlbumListBean.AllAlbumListBean bean = mTotalData.get(position);
        // This is decided at bind time and captured, with the bean, by the click listener below. A
        // row counts as custom when it sits after the second header.
        final boolean custom = position > mCustomHeaderPosition;
        AlbumHolder h = (AlbumHolder) holder;
        h.tvName.setText(bean.getName());
        h.tvCount.setText(String.valueOf(bean.getCount()));
        // Only custom rows can be dragged, so only they show a handle. System rows turn half
        // transparent while editing.
        h.ivDrag.setVisibility(isEdit && custom ? View.VISIBLE : View.GONE);
        h.itemView.setAlpha(isEdit && !custom ? 0.5f : 1f);
        // The gateway is read on every bind, so a newly saved gateway takes effect for the next
        // rows drawn.
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without a cover path or a gateway the tile shows the placeholder image and no request is
        // made.
        if (bean.getCover() != null && gateway != null && !gateway.isEmpty()) {
            try {
                // The cover path is URL-encoded because it is sent as a query parameter, where
                // slashes, spaces and ampersands would otherwise break the URL.
                String url = gateway + "/rest/1.1/file?access_token=" + ToolUtils.getH100Token()
                        + "&action=get_thumbnail&quality=3&path=" + URLEncoder.encode(bean.getCover(), "UTF-8");
                Glide.with(mContext).load(url).placeholder(R.mipmap.l_pic).into(h.ivCover);
            } catch (UnsupportedEncodingException e) {
                h.ivCover.setImageResource(R.mipmap.l_pic);
            }
        } else {
            h.ivCover.setImageResource(R.mipmap.l_pic);
        }
        h.itemView.setOnClickListener(v -> {
            // Taps are ignored while editing, so a touch that starts a drag does not also open the
            // album.
            if (isEdit) {
                return;
            }
            Intent intent = new Intent(mContext, HSImageAlbumActivity.class);
            intent.putExtra("album_id", bean.getAlbum_id());
            intent.putExtra("album_name", bean.getName());
            intent.putExtra("isCustomAlbum", custom);
            intent.putExtra("currentItem", mDevice);
            // The fragment starts the activity while it is attached. Otherwise the adapter's
            // context does.
            if (mFragment != null && mFragment.isAdded()) {
                mFragment.startActivity(intent);
            } else {
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Shows the text of a section header row.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView tvHeader;

        HeaderHolder(View itemView, TextView tvHeader) {
            super(itemView);
            this.tvHeader = tvHeader;
        }
    }

    /**
     * Holds a tile's views, found once when the holder is created.
     */
    static class AlbumHolder extends RecyclerView.ViewHolder {
        final ImageView ivCover;
        final TextView tvName;
        final TextView tvCount;
        final ImageView ivDrag;

        AlbumHolder(View itemView, ImageView ivCover, TextView tvName, TextView tvCount, ImageView ivDrag) {
            super(itemView);
            this.ivCover = ivCover;
            this.tvName = tvName;
            this.tvCount = tvCount;
            this.ivDrag = ivDrag;
        }
    }
}
