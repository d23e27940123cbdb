/*
 * Renders the entries of an HSFileItemSet as rows of a list, one file_list_item layout per entry.
 * getView inflates a row or reuses a recycled one, keeping its child views in a ViewHolder stored
 * as the row's tag, and then calls bindData. bindData fills in the name, time, size, selection and
 * DLNA marks, and the thumbnail or type icon, and it wires the more-operations and error-tip
 * clicks to the host context. The flags isEdit, isSelcetLocation and isDLNA decide which row
 * controls are visible, and refresh swaps the data and flags and then redraws. updateItemView and
 * updateChooseView rebind one row in place, so they need a row view that getView has tagged.
 */
package com.selnelia.histor.ui.adapters.h100;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.HSFileItemSet;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.interfaces.OnFileErrorItemClickListener;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HSH100FileListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private HSFileItemSet mData;
    /**
     * When true, rows show the choice box and hide the more-operations button and the error tip.
     */
    private boolean isEdit;
    private boolean isNewVersion;
    /**
     * When true, bindData hides the more-operations button and the error tip after every other
     * visibility rule has run.
     */
    private boolean isSelcetLocation;
    /**
     * When true, the DLNA mark is shown and the choice box is hidden, overriding edit mode.
     */
    private boolean isDLNA;
    /**
     * Set only when the context implements IFileMoreOnClick; otherwise it stays null and clicks on
     * the more button do nothing.
     */
    private IFileMoreOnClick fileMoreOnClick;
    private OnFileErrorItemClickListener onFileErrorItemClickListener;

    /**
     * Both listeners come only from the context itself; isSelcetLocation and isDLNA keep their
     * default of false.
     */
    public HSH100FileListAdapter(final Context context, HSFileItemSet data, boolean edit) {
        inflater = LayoutInflater.from(context);
        if (context instanceof IFileMoreOnClick) {
            fileMoreOnClick = (IFileMoreOnClick) context;
        }
        if (context instanceof OnFileErrorItemClickListener) {
            onFileErrorItemClickListener = (OnFileErrorItemClickListener) context;
        }
        this.mData = data;
        this.mContext = context;
        this.isEdit = edit;
    }

    public HSH100FileListAdapter(final Context context, HSFileItemSet data, boolean edit, boolean isSelcetLocation) {
        inflater = LayoutInflater.from(context);
        if (context instanceof IFileMoreOnClick) {
            fileMoreOnClick = (IFileMoreOnClick) context;
        }
        if (context instanceof OnFileErrorItemClickListener) {
            onFileErrorItemClickListener = (OnFileErrorItemClickListener) context;
        }
        this.isSelcetLocation = isSelcetLocation;
        this.mData = data;
        this.mContext = context;
        this.isEdit = edit;
    }
    /**
     * The only constructor that can turn on DLNA mode; refresh never changes isDLNA or
     * isSelcetLocation.
     */
    public HSH100FileListAdapter(final Context context, HSFileItemSet data, boolean edit, boolean isSelcetLocation,boolean isDLNA) {
        inflater = LayoutInflater.from(context);
        if (context instanceof IFileMoreOnClick) {
            fileMoreOnClick = (IFileMoreOnClick) context;
        }
        if (context instanceof OnFileErrorItemClickListener) {
            onFileErrorItemClickListener = (OnFileErrorItemClickListener) context;
        }
        this.mData = data;
        this.mContext = context;
        this.isEdit = edit;
        this.isSelcetLocation = isSelcetLocation;
        this.isDLNA = isDLNA;
    }



    /**
     * 更新数据源
     * @param data
     * @param bool
     */
    public void refresh(HSFileItemSet data, boolean edit, boolean newversion) {

        // Replaces the whole data set; notifyDataSetChanged then makes the list call getView again
        // for the visible rows.
        this.mData = data;
            this.isEdit = edit;
            this.isNewVersion = newversion;
            notifyDataSetChanged();//更新数据源
        }

    @Override
    public int getCount() {
        // mData must be non-null, because a null set throws here before any row is drawn.
        return this.mData.getFileItems().size();
    }

    @Override
    public Object getItem(int i) {
        return this.mData.getFileItems().get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids are not stable once refresh reorders or replaces the
        // items.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (null == view) {
            view = inflater.inflate(R.layout.file_list_item, null);
            // Assigns the shared holder field rather than a local; bindData receives it as a
            // parameter.
            holder = new ViewHolder();

            holder.mFileName = (TextView) view.findViewById(R.id.file_name);
            holder.mFileTime = (TextView) view.findViewById(R.id.file_time);
            holder.mFileSize = (TextView) view.findViewById(R.id.file_size);
            holder.mFileImage = (ImageView) view.findViewById(R.id.file_image);
            holder.choiceBox = (ImageView) view.findViewById(R.id.choice_box);
            holder.imgMoreOperate = (ImageView) view.findViewById(R.id.imgMoreOperate);
            holder.mFileError = (ImageView) view.findViewById(R.id.file_error_tip);
            holder.mDlna = (ImageView) view.findViewById(R.id.iv_dlna);
            holder.ivDataProtect = (ImageView) view.findViewById(R.id.iv_data_protect);
            // Storing the holder as the tag lets recycled rows, updateItemView and
            // updateChooseView skip the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        bindData(holder, i);
        return view;
    }

    private void bindData(ViewHolder holder, final int position) {
        // Guard for an empty set; with no items nothing is bound and the row keeps whatever it
        // showed before.
        if (this.mData.getFileItems().size() == 0) {
            return;
        }

        HSFileItem fileItem = this.mData.getFileItems().get(position).getFileItem();
        final String filePath = fileItem.getFilePath();
        int file_attr = fileItem.getFile_attr();
        holder.mFileName.setText(StringUtil.covertSystemFileName(mContext, fileItem));
        holder.mFileTime.setText(ToolUtils.dataTransferForW100(fileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss"));
        holder.mFileSize.setText(HSFileUtil.formatFromSizeByByte(fileItem.getFileSize()));
        // Both marks are reset to unchosen first, because a recycled row may still carry the
        // previous item's chosen state.
        holder.choiceBox.setImageResource(R.drawable.unchoose_file_selector);
        holder.mDlna.setImageResource(R.drawable.unchoose_file_selector);

        if (this.mData.getFileItems().get(position).getFileItem().isSelected()) {
            holder.choiceBox.setImageResource(R.drawable.choose_file_selector);
        }
        // isDLNA() returns an int, and only the value 1 selects the DLNA mark.
        if (this.mData.getFileItems().get(position).getFileItem().isDLNA() == 1) {
            holder.mDlna.setImageResource(R.drawable.choose_file_selector);
        }

        // Shortcut directories get the shortcut drawable in the third slot of
        // setCompoundDrawablesWithIntrinsicBounds, which is the right side, and the other three
        // slots are kept.
        if (fileItem.isDirectory() && fileItem.getShortcut() == 1) {
            Drawable drawableLeft = HSApplication.getContext().getResources().getDrawable(R.mipmap.shortcut);
            holder.mFileName.setCompoundDrawablesWithIntrinsicBounds(holder.mFileName.getCompoundDrawables()[0],holder.mFileName.getCompoundDrawables()[1],
                    drawableLeft,holder.mFileName.getCompoundDrawables()[3]);
        } else {
            // Clearing all four drawables stops a recycled row from showing a shortcut icon left
            // over from an earlier directory.
            holder.mFileName.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }
        //选择模式
        if (isEdit) {
            holder.choiceBox.setVisibility(View.VISIBLE);
            holder.imgMoreOperate.setVisibility(View.GONE);
            holder.mFileError.setVisibility(View.GONE);
        } else {
            holder.choiceBox.setVisibility(View.GONE);
            holder.imgMoreOperate.setVisibility(View.VISIBLE);
        }
        // Runs after the edit-mode block, so in DLNA mode the choice box is hidden even when
        // isEdit is true.
        if(isDLNA){
            holder.mDlna.setVisibility(View.VISIBLE);
            holder.choiceBox.setVisibility(View.GONE);
        }
        // Hidden by default; only the directory branch below can show the data-protect mark.
        holder.ivDataProtect.setVisibility(View.GONE);
        if (!fileItem.isDirectory()) {
            holder.mFileError.setVisibility(View.GONE);

            String encodeFilePath = null;
            try {
                // Encodes the path as a query value; for example "/a b/c.jpg" becomes
                // "%2Fa+b%2Fc.jpg". If encoding fails, encodeFilePath stays null.
                encodeFilePath = URLEncoder.encode(filePath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String access_token = ToolUtils.getH100Token();
            String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            // Both URLs are built before the gateway is checked, but they are used only when the
            // gateway is non-empty.
            String bigUrl = url + "/rest/1.0/file?access_token=" + access_token + "&action=download&path=" + encodeFilePath;
            String thumUrl = url + "/rest/1.1/file?access_token=" + access_token + "&action=get_thumbnail&quality=3&path=" + encodeFilePath;
            // A null or empty gateway skips the network image loads; the row gets the type icon
            // and the click listeners below are still attached for this row.
            String extraName = fileItem.getExtraName();
            if (url == null || url.length() <= 0) {
                Glide.with(mContext).load(HSApplication.getFileIconId(extraName)).into(holder.mFileImage);
            } else if (HSTypeResource.get().isImageFile(extraName)) {
                // The comparison is exact and case-sensitive. A "gif" file is loaded in full
                // through the download URL and animated, with its source cached on disk.
                if("gif".equals(extraName))
                {
                    Glide.with(mContext).load(bigUrl).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(false)
                            .placeholder(R.mipmap.l_pic).into(holder.mFileImage);
                }
                else
                {
                    try {
                        // Other images go through the thumbnail URL and HSLoadCachePolicy. An
                        // IllegalArgumentException is caught there, so binding goes on to the
                        // click listeners.
                        HSLoadCachePolicy.loadSmallCache(mContext,fileItem,thumUrl,holder.mFileImage,access_token);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

            } else if (HSTypeResource.get().isVideoFile(extraName) ){
                Glide.with(mContext).load(R.mipmap.vid).into(holder.mFileImage);
            }else if("qsv".equals(extraName)){
                Glide.with(mContext).load(R.mipmap.vid_qiy).into(holder.mFileImage);
            } else {
                Glide.with(mContext).load(HSApplication.getFileIconId(extraName)).into(holder.mFileImage);
            }

        } else {
            int double_backup_status = fileItem.getDouble_backup_status();

            // A directory that is not writeable always gets the plain folder icon, whatever its
            // attribute or backup status.
            if (!fileItem.isWriteable()) {
                Glide.with(mContext).load(R.mipmap.folder).into(holder.mFileImage);
            }else if (ToolUtils.findKeyCount(fileItem.getFilePath(),"/") == 3) {
                if (double_backup_status == 3 || double_backup_status == 7) {
                    // Statuses 3 and 7, like 2 and 6 below, mark the model item as not writable
                    // during binding, so later code reading the item sees that change.
                    fileItem.setCanWrite(false);
                    Glide.with(mContext).load(R.mipmap.folder).into(holder.mFileImage);
                    holder.ivDataProtect.setVisibility(View.VISIBLE);
                }else if (double_backup_status == 2 || double_backup_status == 6) {
                    Glide.with(mContext).load(R.mipmap.folder).into(holder.mFileImage);
                    holder.ivDataProtect.setVisibility(View.VISIBLE);
                    fileItem.setCanWrite(false);
                }else if (double_backup_status == 1 || double_backup_status == 5) {
                    if (file_attr == 5) {
                        Glide.with(mContext).load(R.mipmap.folder_down).into(holder.mFileImage);
                        holder.ivDataProtect.setVisibility(View.VISIBLE);
                    }else if(file_attr == 3) {
                        Glide.with(mContext).load(R.mipmap.folder_backup).into(holder.mFileImage);
                        holder.ivDataProtect.setVisibility(View.VISIBLE);
                    }else{
                        Glide.with(mContext).load(R.mipmap.folder).into(holder.mFileImage);
                        holder.ivDataProtect.setVisibility(View.VISIBLE);
                    }
                }else {
                    // Maps the attributes 5, 12, 3, 7, 14 and 20 to their folder icons; 6 and any
                    // other value fall back to the plain folder.
                    if (file_attr == 5) {
                        Glide.with(mContext).load(R.mipmap.folder_down).into(holder.mFileImage);
                    }else if (file_attr == 12) {
                        Glide.with(mContext).load(R.mipmap.folder_cloud_move).into(holder.mFileImage);
                    }else if(file_attr == 3) {
                        Glide.with(mContext).load(R.mipmap.folder_backup).into(holder.mFileImage);
                    }else if(file_attr == 6) {
                        Glide.with(mContext).load(R.mipmap.folder).into(holder.mFileImage);
                    }else if(file_attr == 7) {
                        Glide.with(mContext).load(R.mipmap.folder_users).into(holder.mFileImage);
                    }else if(file_attr == 14) {
                        Glide.with(mContext).load(R.mipmap.folder_baidu).into(holder.mFileImage);
                    }else if(file_attr == 20) {
                        Glide.with(mContext).load(R.mipmap.folder_xunlei).into(holder.mFileImage);
                    }else{
                        Glide.with(mContext).load(R.mipmap.folder).into(holder.mFileImage);
                    }
                }
            }else {
                if (file_attr == 5) {
                    Glide.with(mContext).load(R.mipmap.folder_down).into(holder.mFileImage);
                }else if (file_attr == 12) {
                    Glide.with(mContext).load(R.mipmap.folder_cloud_move).into(holder.mFileImage);
                }else if(file_attr == 3) {
                    Glide.with(mContext).load(R.mipmap.folder_backup).into(holder.mFileImage);
                }else if(file_attr == 6) {
                    Glide.with(mContext).load(R.mipmap.folder).into(holder.mFileImage);
                }else if(file_attr == 7) {
                    Glide.with(mContext).load(R.mipmap.folder_users).into(holder.mFileImage);
                }else if(file_attr == 14) {
                    Glide.with(mContext).load(R.mipmap.folder_baidu).into(holder.mFileImage);
                }else if(file_attr == 20) {
                    Glide.with(mContext).load(R.mipmap.folder_xunlei).into(holder.mFileImage);
                }else{
                    Glide.with(mContext).load(R.mipmap.folder).into(holder.mFileImage);
                }
            }

            // Statuses 5, 6 and 7 at the same path depth show the error tip. Because this runs
            // after the edit-mode block, it decides the tip for directories even in edit mode, and
            // only isSelcetLocation can hide it again.
            if(ToolUtils.findKeyCount(filePath,"/") == 3
                    && (double_backup_status == 5 || double_backup_status == 6 || double_backup_status == 7)) {
                holder.mFileError.setVisibility(View.VISIBLE);
            } else {
                holder.mFileError.setVisibility(View.GONE);
            }
            // Directories show an empty size field instead of the formatted byte count.
            holder.mFileSize.setText("");
        }

        if(isSelcetLocation){
            holder.imgMoreOperate.setVisibility(View.GONE);
            holder.mFileError.setVisibility(View.GONE);
        }

        // Listeners are set on every bind, replacing those of a recycled row. They capture the
        // position and look the item up in mData only when clicked, so the lookup uses whatever
        // set refresh last installed.
        holder.imgMoreOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileMoreOnClick != null) {
                    fileMoreOnClick.moreFileOnClick(position, mData.getFileItems().get(position));
                }
            }
        });

        holder.mFileError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFileErrorItemClickListener != null) {
                    onFileErrorItemClickListener.onFileErrorClick(mData.getFileItems().get(position));
                }
            }
        });

    }

    /**
     * 仅仅更新View的数据源对应项
     *
     * @param view
     * @param position
     */
    public void updateItemView(View view, int position) {
        // The view must be a row created by getView, or the cast yields no usable holder. It
        // reruns the full bindData for that single position.
        ViewHolder holder = (ViewHolder) view.getTag();
        bindData(holder, position);
    }

    /**
     * A lighter rebind that touches only the choice box, the more button and the error tip; the
     * name, icon and DLNA mark stay as they were last bound.
     */
    public void updateChooseView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (this.mData.getFileItems().get(position).getFileItem().isSelected()) {
            holder.choiceBox.setImageResource(R.drawable.choose_file_selector);
        } else {
            holder.choiceBox.setImageResource(R.drawable.unchoose_file_selector);
        }
        //选择模式
        if (isEdit) {
            holder.choiceBox.setVisibility(View.VISIBLE);
            holder.imgMoreOperate.setVisibility(View.GONE);
            holder.mFileError.setVisibility(View.GONE);
        } else {
            holder.choiceBox.setVisibility(View.GONE);
            holder.imgMoreOperate.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Holds one row's child views so that findViewById runs only once for each inflated row.
     */
    private class ViewHolder {
        private TextView mFileName;
        private TextView mFileTime;
        private TextView mFileSize;
        private ImageView mFileImage;
        private ImageView choiceBox;
        private ImageView imgMoreOperate;
        private ImageView mFileError;
        private ImageView mDlna;
        private ImageView ivDataProtect;
    }

    /**
     * Written only in getView, where it holds the holder of the row being bound; the rest of the
     * code uses the holder passed in or read from a tag.
     */
    ViewHolder holder;

}
