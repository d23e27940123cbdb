/*
 * Lists photo albums as rows, each with a cover image, name, photo count and a selection checkbox.
 * The list starts empty and is replaced whole through setArrayList. Checkbox changes are reported
 * through OnItemClickListener as a row position and the new checked state. The bucket's own
 * selected flag is only read here, never written.
 */
package com.selnelia.histor.ui.adapters.h100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.bean.PhotoUpImageBucket;
import com.selnelia.histor.backup.bean.PhotoUpImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 备份的相册列表适配器
 */
public class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<PhotoUpImageBucket> arrayList;
    private OnItemClickListener onCheckedChangeListener;

    /**
     * Optional; while it is null, checkbox changes are not reported.
     */
    public void setOnCheckedChangeListener(OnItemClickListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public AlbumsAdapter(Context context) {
        this.mContext = context;
        arrayList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_backup_album, parent, false);
        return new AlbumsViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoUpImageBucket imageBucket = arrayList.get(position);
        ((AlbumsViewHolder)holder).bindData(imageBucket);

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Replaces the list reference without notifying, so rows update only after the caller calls a
     * notify method.
     */
    public void setArrayList(List<PhotoUpImageBucket> arrayList) {
        this.arrayList = arrayList;
    }

    public class AlbumsViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        private ImageView imageView;
        private TextView tvAlbumName, tvFileCount;
        private CheckBox choice_box;

        public AlbumsViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            tvAlbumName = itemView.findViewById(R.id.albumName);
            tvFileCount = itemView.findViewById(R.id.fileCount);
            choice_box = itemView.findViewById(R.id.choice_box);
        }

        public void bindData(PhotoUpImageBucket imageBucket) {
            String bucketName = imageBucket.getBucketName();
            // The state is set before this holder registers itself as listener, so on its first
            // bind the initial state is not reported.
            choice_box.setChecked(imageBucket.isSelected());
            tvAlbumName.setText(bucketName);
            tvFileCount.setText(mContext.getString(R.string.photo_count,imageBucket.getCount()));
            // The first image's path is the cover, so each bucket needs at least one image or
            // get(0) throws.
            Glide.with(mContext).load(imageBucket.getImageList().get(0).getImagePath()).into(imageView);
            choice_box.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (onCheckedChangeListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row has no
                // adapter position, and that value is passed on unchanged.
                onCheckedChangeListener.onCheckedChanged(getAdapterPosition(),isChecked);
            }
        }
    }

    /**
     * Carries only checkbox changes, as the row position and the new state.
     */
    public interface OnItemClickListener {
        void onCheckedChanged(int position, boolean isChecked);
    }

}
