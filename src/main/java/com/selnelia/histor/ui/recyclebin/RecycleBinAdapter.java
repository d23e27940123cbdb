/*
 * Shows recycle-bin entries in a RecyclerView followed by one footer row, and loads each row's
 * picture through the device's HTTP gateway. setItemBeans copies the caller's list, counts files
 * and folders, indexes image files into pathList, nameMap and the activity's static
 * itemBeanHashMap, then appends an empty item as the footer. getItemViewType marks the last
 * position as the footer, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills either the footer text or a file row whose picture comes from Glide or HSLoadCachePolicy,
 * chosen by file suffix. Edit mode, loading state and listeners are plain fields read at create or
 * bind time.
 */
package com.selnelia.histor.ui.recyclebin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.ui.view.CustomHorDrawable;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecycleBinAdapter extends RecyclerView.Adapter implements SectionIndexer {

    /**
     * Counts of files and folders from the last setItemBeans call, shown in the footer text.
     */
    private int fileNum = 0;
    private int floderNum = 0;
    private Context context;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;
    private View.OnClickListener fileMoreOnClick;
    /**
     * Read only in onBindViewHolder, so a change shows only on rows bound after it.
     */
    private boolean isEdit = false;
    private boolean isLoading = false;
    /**
     * Ends with one empty footer item once setItemBeans has run; before that it is empty, so the
     * adapter shows nothing, not even a footer.
     */
    private List<RecycleItemBean> itemBeans = new ArrayList<>();
    /**
     * Recycle paths of image files only, in list order; index i here matches picturePosition i on
     * the corresponding item.
     */
    private List<String> pathList = new ArrayList<>();
    private HashMap<String,String> nameMap = new HashMap<>();

    public RecycleBinAdapter(Context context) {
        this.context = context;
    }

    public void setItemBeans(List<RecycleItemBean> itemBeans){
        // A null list leaves all previous items, maps and counts untouched.
        if (null == itemBeans) {
            return;
        }
        fileNum = 0;
        floderNum = 0;
        int position = 0;
        this.itemBeans.clear();
        pathList.clear();
        nameMap.clear();
        // The activity's static map is shared state, cleared and refilled here so it holds only
        // the image items of the current list.
        HSRecycleBinActivity.itemBeanHashMap.clear();
        long beginTime = System.currentTimeMillis();
        for (int i = 0; i < itemBeans.size(); i++) {
            RecycleItemBean itemBean = itemBeans.get(i);
            if (null == itemBean) {
                continue;
            }
            // isdir 0 counts as a file; any other value counts as a folder.
            if (itemBean.isdir == 0) {
                fileNum++;
                // The suffix is the text after the last dot, lower-cased; a name with no dot gives
                // lastIndexOf -1, so the whole name becomes the suffix, e.g. "README" gives
                // "readme".
                String suffix = itemBean.name.substring(itemBean.name.lastIndexOf(".") + 1).toLowerCase();
                if (HSTypeResource.get().isImageFile(suffix)) {
                    pathList.add(itemBean.recyclepath);
                    nameMap.put(itemBean.recyclepath,itemBean.name);
                    HSRecycleBinActivity.itemBeanHashMap.put(itemBean.recyclepath,itemBean);
                    // Example: [a.jpg, a folder, b.txt, c.png] gives a.jpg picturePosition 0 and
                    // c.png picturePosition 1, a pathList of their two paths, fileNum 3 and
                    // floderNum 1. Items sharing a recyclepath are both added to pathList, but the
                    // later one wins in both maps.
                    itemBean.picturePosition = position;
                    position++;
                }
            }else {
                floderNum++;
            }
            // Null entries are skipped, so positions here can differ from positions in the
            // caller's list.
            this.itemBeans.add(itemBean);
        }
        long endTime = System.currentTimeMillis();
        KLog.d("TEST", "Size : " + this.itemBeans.size() + "   costTime  : " + (endTime - beginTime));
        // Trailing placeholder item rendered as the footer
        this.itemBeans.add(new RecycleItemBean());
    }

    /**
     * Positions follow the internal list, so the last valid position returns the empty footer
     * item.
     */
    public RecycleItemBean getItemBean(int pos){
        return itemBeans.get(pos);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 is a file row and any other type is the footer. Row click listeners are
        // attached here only, so setClickListener and setLongClickListener must be called before
        // rows are created for those rows to get them.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.file_list_item, parent, false);
            view.setOnLongClickListener(longClickListener);
            view.setOnClickListener(clickListener);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_footer_view, parent, false);
            return new FooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            // The size includes the footer item, so the loading text appears only while loading
            // with at least 400 real items; otherwise the footer shows the folder and file counts
            // through the recycle_bin_footer format.
            if (isLoading && itemBeans.size() > 400) {
                ((FooterViewHolder) holder).leftLine.setVisibility(View.INVISIBLE);
                ((FooterViewHolder) holder).rightLine.setVisibility(View.INVISIBLE);
                ((FooterViewHolder) holder).content.setText(context.getString(R.string.loading));
            } else {
                ((FooterViewHolder) holder).leftLine.setVisibility(View.VISIBLE);
                ((FooterViewHolder) holder).rightLine.setVisibility(View.VISIBLE);
                ((FooterViewHolder) holder).content.setText(String.format(context.getResources().getString(R.string.recycle_bin_footer), floderNum, fileNum));
            }
            // Footer rows stop here, so no file-row logic runs on the empty footer item.
            return;
        }
        if (holder instanceof ViewHolder) {
            RecycleItemBean itemBean = itemBeans.get(position);
            String recyclePath = itemBean.recyclepath;
            int fileAttr = itemBean.file_attr;

            //设置名字、时间、大小
            ((ViewHolder) holder).mFileName.setText(itemBean.name);
            String line = "linemum:" + ((ViewHolder) holder).mFileName.getLineCount();
            KLog.d("zyq", line);
            ((ViewHolder) holder).mFileTime.setText(ToolUtils.dataTransferForH100i(context, 1000L * itemBean.deltime, "yyyy-MM-dd   HH:mm") + context.getString(R.string.delete));
            ((ViewHolder) holder).mFileSize.setText(HSFileUtil.formatFromSizeByByte(itemBean.size));

            ((ViewHolder) holder).choiceBox.setImageResource(R.drawable.unchoose_file_selector);
            // The unselected image is set first because rows are reused; without that, a recycled
            // row could keep the selected image of an earlier item.
            if (itemBean.isSelected) {
                ((ViewHolder) holder).choiceBox.setImageResource(R.drawable.choose_file_selector);
            }
            // Edit mode swaps the more-options button for the choice box and hides the error
            // marker.
            if (isEdit) {
                ((ViewHolder) holder).choiceBox.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).imgMoreOperate.setVisibility(View.GONE);
                ((ViewHolder) holder).mFileError.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).choiceBox.setVisibility(View.GONE);
                ((ViewHolder) holder).imgMoreOperate.setVisibility(View.VISIBLE);
            }
            ((ViewHolder) holder).ivDataProtect.setVisibility(View.GONE);
            if (null == context) {
                return;
            }
            // Only isdir 1 is drawn as a folder, with its size text blanked; other values go to
            // the file branch.
            if (itemBean.isdir == 1) { //文件夹

                ((ViewHolder) holder).mFileSize.setText("");
                ((ViewHolder) holder).mFileItem.setBackground(context.getResources().getDrawable(R.drawable.bg_selector));
                Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
            } else {
                //文件加载缩略图
                ((ViewHolder) holder).mFileItem.setBackground(context.getResources().getDrawable(R.drawable.bg_selector));
                ((ViewHolder) holder).mFileError.setVisibility(View.GONE);

                // The path is URL-encoded as UTF-8 so it can sit in a query string; the download
                // URL serves GIFs, and the thumbnail URL with quality=3 serves other images.
                String fileEncodePath = null;
                try {
                    fileEncodePath = URLEncoder.encode(recyclePath, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String token = ToolUtils.getH100Token();
                String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                String fileDownUri = saveGateWay + "/rest/1.0/file?access_token=" + token + "&action=download&path=" + fileEncodePath;
                String fileThumbnail = saveGateWay + "/rest/1.1/file?access_token=" + token + "&action=get_thumbnail&quality=3&path=" + fileEncodePath;
                String suffix = itemBean.name.substring(itemBean.name.lastIndexOf(".") + 1).toLowerCase();
                // The gateway is checked only after the URLs are built. An empty gateway shows the
                // type icon and sets the more-button listener, then returns.
                if (saveGateWay == null || saveGateWay.length() <= 0) {
                    Glide.with(context).load(HSApplication.getFileIconId(suffix)).into(((ViewHolder) holder).mFileImage);
                    ((ViewHolder) holder).imgMoreOperate.setOnClickListener(fileMoreOnClick);
                    return;
                }

                // 加载文件缩略图
                if (HSTypeResource.get().isImageFile(suffix)) {
                    // GIFs load the full file through the download URL as an animation, caching
                    // the source data on disk and showing a placeholder until it arrives.
                    if ("gif".equals(suffix)) {
                        Glide.with(context)
                                .load(fileDownUri)
                                .asGif()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE) //缓存原始数据
                                .skipMemoryCache(false)
                                .placeholder(R.mipmap.l_pic)
                                .into(((ViewHolder) holder).mFileImage);
                    } else {
                        try {
                            // Other images go through HSLoadCachePolicy with an item carrying the
                            // path and whether the server reports a thumbnail (thumb equal to 1);
                            // an IllegalArgumentException from that call is caught and logged so
                            // binding continues.
                            HSFileItem item = new HSFileItem();
                            item.setFilePath(recyclePath);
                            item.setIsHaveTh(itemBean.thumb == 1);
                            HSLoadCachePolicy.loadSmallCache(context,
                                    item, fileThumbnail, ((ViewHolder) holder).mFileImage,token);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (HSTypeResource.get().isVideoFile(suffix)) {
                    // Videos rebuild their own encoded path, token and gateway and request the
                    // moviethumb_download action instead of get_thumbnail.
                    String MovieEncodePath = null;
                    try {
                        MovieEncodePath = URLEncoder.encode(recyclePath, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String movieToken = ToolUtils.getH100Token();
                    String movieGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                    String reqThumbnail = movieGateWay + "/rest/1.1/file?access_token=" + movieToken + "&action=moviethumb_download&path=" + MovieEncodePath;
                    HSFileItem item = new HSFileItem();
                    item.setFilePath(recyclePath);
                    item.setIsHaveTh(itemBean.thumb == 1);
                    HSLoadCachePolicy.loadVideoThumbnail(context, item, reqThumbnail, ((ViewHolder) holder).mFileImage);
                } else if ("qsv".equals(suffix)) {
                    // qsv files get a dedicated icon, and any other suffix gets the icon
                    // HSApplication picks for that suffix.
                    Glide.with(context).load(R.mipmap.vid_qiy).into(((ViewHolder) holder).mFileImage);
                } else {
                    Glide.with(context).load(HSApplication.getFileIconId(suffix)).into(((ViewHolder) holder).mFileImage);
                }
            }
            ((ViewHolder) holder).imgMoreOperate.setOnClickListener(fileMoreOnClick);
        }
    }

    @Override
    public int getItemCount() {
        return itemBeans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, which relies on setItemBeans having appended the
        // empty item.
        if (position == itemBeans.size() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Read at bind time and set on the more-options button of every file and folder row, so a new
     * listener reaches rows as they are rebound.
     */
    public void setFileMoreOnClick(View.OnClickListener fileMoreOnClick) {
        this.fileMoreOnClick = fileMoreOnClick;
    }

    /**
     * Neither this nor setLoading refreshes the list; the caller must notify the adapter for
     * visible rows to change.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public void setLoading(boolean load){
        isLoading = load;
    }

    /**
     * Returns the adapter's own list, not a copy, so the next setItemBeans clears and refills what
     * the caller holds; getNameMap behaves the same way.
     */
    public List<String> getPathList() {
        return pathList;
    }

    public HashMap<String, String> getNameMap() {
        return nameMap;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mFileItem;
        private ImageView mFileImage;
        private TextView mFileName;
        private TextView textViewMore;
        private TextView mFileTime;
        private TextView mFileSize;
        private ImageView choiceBox;
        private ImageView mFileError;
        private ImageView imgMoreOperate;
        private ImageView ivDataProtect;
        private CustomHorDrawable drawable;

        /**
         * Hiding sets the row to GONE with zero height and width so it takes no space; showing
         * restores wrap-content height and full width.
         */
        public void setVisibility(boolean isVisible) {
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isVisible) {
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }
            itemView.setLayoutParams(param);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            // The item view is stored as its own tag.
            itemView.setTag(itemView);
            mFileName = itemView.findViewById(R.id.file_name);
            textViewMore = itemView.findViewById(R.id.file_name_more);
            // Names wrap to at most two lines and end with an ellipsis when longer.
            mFileName.setMaxLines(2);
            mFileName.setEllipsize(TextUtils.TruncateAt.END);
            mFileTime = itemView.findViewById(R.id.file_time);
            mFileSize = itemView.findViewById(R.id.file_size);
            mFileImage = itemView.findViewById(R.id.file_image);
            choiceBox = itemView.findViewById(R.id.choice_box);
            imgMoreOperate = itemView.findViewById(R.id.imgMoreOperate);
            mFileError = itemView.findViewById(R.id.file_error_tip);
            mFileItem = itemView.findViewById(R.id.rl_file_item);
            ivDataProtect = itemView.findViewById(R.id.iv_data_protect);
            drawable = new CustomHorDrawable(context);
            drawable.setCurrentValue(0.0F);
        }


    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llFooterView;
        View leftLine;
        View rightLine;
        TextView content;

        public FooterViewHolder(View itemView) {
            super(itemView);
            llFooterView = itemView.findViewById(R.id.llFooterView);
            leftLine = itemView.findViewById(R.id.left_line);
            rightLine = itemView.findViewById(R.id.right_line);
            content = itemView.findViewById(R.id.content);
        }
    }

    @Override
    public Object[] getSections() {
        // Sections are the items themselves, the footer item included.
        return itemBeans.toArray();
    }

    @Override
    public int getPositionForSection(int i) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        // Positions past the end clamp to the last index, e.g. size 10 and i 12 give 9; with an
        // empty list i is returned unchanged.
        if (i >=  itemBeans.size() && itemBeans.size() > 0) {
          return itemBeans.size() - 1;
        }
        return i;
    }
}
