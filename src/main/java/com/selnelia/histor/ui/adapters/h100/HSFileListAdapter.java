/*
 * Turns a list of file entries from a storage device into RecyclerView rows, with an optional
 * header (a show/hide toggle and a sort control) and an optional paging footer. Callers swap the
 * list through the refresh overloads, which notify RecyclerView. The payload form of
 * onBindViewHolder does all binding: it shifts adapter positions by one when a header exists and
 * picks each row's icon, thumbnail, background and markers from its file attribute, write flag and
 * backup status. Thumbnail and folder-size requests are built from the device's HTTP gateway and
 * access token. Flags such as isEdit, editStatus, fileShowStatus and showMirror are shared by the
 * header holder, the bind code and the setters, so after changing one a caller must trigger a
 * refresh before rows show it.
 */
package com.selnelia.histor.ui.adapters.h100;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.bean.HSFileItemSet;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.interfaces.OnFileErrorItemClickListener;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.view.CustomHorDrawable;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header and footer rows exist only after addHeadView or addFooterView has stored a view; until
 * then every adapter position maps one-to-one onto fileItems.
 */
public class HSFileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

    /**
     * onBindViewHolder takes its partial zip-progress path for any non-empty payload list and
     * never inspects the payload's contents, so this tag only serves as a value for callers to
     * pass to notifyItemChanged.
     */
    public static String ZIP_PARTLY_REFRESH_TAG = "zip_partly_refresh_tag";
    protected int pagesize = 10;
    /**
     * The data rows only, without header or footer; when a header exists, list index = adapter
     * position - 1. The refresh methods replace the reference, and bind code writes converted
     * names and flags back into these items.
     */
    private List<HSFileItemForOperation> fileItems;
    private Context context;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener mSortListener;
    /**
     * Selection mode: shows choice boxes, hides the more and error icons, and makes the header
     * toggle ignore clicks. setEdit does not notify, so rows keep their old look until the next
     * refresh.
     */
    private boolean isEdit;
    private IFileMoreOnClick fileMoreOnClick;

    /**
     * Non-null means a header row is present; addHeadView sets it once and nothing clears it.
     * onCreateViewHolder hands this same instance to every header holder.
     */
    private View VIEW_HEADER;
    /**
     * Only its presence matters: onCreateViewHolder inflates its own footer layout and never
     * displays this view.
     */
    private View VIEW_FOOTER;
    /**
     * The footer is shown only when isVisible is true and this text is non-empty; otherwise its
     * container is GONE.
     */
    private String footerText;//footer内容(用于分页)
    private int TYPE_FOOTER = 1002;  //底部布局的type必须为最大值 1002
    /**
     * getItemViewType picks among these three by position alone, so the values only need to be
     * distinct.
     */
    private int TYPE_HEAD = 1000;
    private int TYPE_NORMAL = 1001;
    private HSFileItemSet mData;

    private ShowMirrorListener showMirrorListener;
    private OnFileErrorItemClickListener onFileErrorItemClickListener;

    /**
     * The header's show/hide toggle, assigned by HeadViewHolder's constructor; it stays null while
     * no header holder exists, which setFileTypeColorEnable checks before touching it.
     */
    private TextView fileType;

    /**
     * Assigned by HeadViewHolder's constructor, so getSortView returns null until the header row
     * has been created.
     */
    private TextView sortView;

    /**
     * 0 means the header shows the "show" label with an open-eye icon, any other value the "hide"
     * label with a closed eye. The header click keeps it in step with showMirror, but
     * setFileShowStatus and refreshMirror change only one of the two.
     */
    private int fileShowStatus = 0;

    private ChangeListener changeListener;
    private View.OnClickListener clickListener;

    private boolean isHighlight = false;
    /**
     * Marked in file names only when isHighlight is set; the keyword overloads of refresh replace
     * it.
     */
    private String mKeyword;
    /**
     * Computed once in the constructor and used on every bind to choose between the two date
     * formatters.
     */
    private final boolean h100NewVersion;

    /**
     * Footer visibility flag, changed only through setFooterViewIsVisible, which rebinds
     * everything.
     */
    private boolean isVisible = false;
    /**
     * When 1, new item views get no long-click listener, and binding hides the choice box, more
     * icon and error icon, ahead of the isEdit rules. The long-click choice is made once, when a
     * holder is created, so changing this later does not affect holders that already exist.
     */
    private int editStatus = 0;

    /**
     * When false, rows whose double_backup_status is 2, 3, 6 or 7 are collapsed to zero size at
     * bind time rather than removed from the list.
     */
    private boolean showMirror;
    private HSH100DiskList.DiskListBean diskListBean;
    /**
     * Read by setFileTypeColorEnable to decide whether the header toggle is enabled. Only
     * setCurrentPath sets it, and that method reapplies the check immediately.
     */
    private String currentPath;

    /**
     * Constructor for search-style lists: if the context implements IFileMoreOnClick or
     * OnFileErrorItemClickListener, it becomes that listener, and names are highlighted with
     * keyword when isHighlight is true.
     */
    public HSFileListAdapter(Context context, List<HSFileItemForOperation> fileItems, String keyword, boolean isHighlight) {
        if (context instanceof IFileMoreOnClick) {
            this.fileMoreOnClick = (IFileMoreOnClick) context;
        }
        if (context instanceof OnFileErrorItemClickListener) {
            this.onFileErrorItemClickListener = (OnFileErrorItemClickListener) context;
        }
        this.context = context;
        this.fileItems = fileItems;
        this.isEdit = isEdit;
        this.mKeyword = keyword;
        this.isHighlight = isHighlight;

        // Evaluated once per adapter, so the chosen date format stays fixed for the adapter's
        // lifetime.
        h100NewVersion = HSH100Util.isH100NewVersion(context, "V1.1.0_Build_170913");
    }

    /**
     * Constructor without a keyword: isHighlight keeps its default false, so names are shown
     * plainly.
     */
    public HSFileListAdapter(Context context, List<HSFileItemForOperation> fileItems, boolean isEdit) {
        if (context instanceof IFileMoreOnClick) {
            this.fileMoreOnClick = (IFileMoreOnClick) context;
        }
        if (context instanceof OnFileErrorItemClickListener) {
            this.onFileErrorItemClickListener = (OnFileErrorItemClickListener) context;
        }

        this.context = context;
        this.fileItems = fileItems;
        this.isEdit = isEdit;

        h100NewVersion = HSH100Util.isH100NewVersion(context, "V1.1.0_Build_170913");
    }

    /**
     * Replaces the list and rebinds every row. Only this overload, the isEdit overload and the
     * header toggle call ChangeListener.
     */
    public void refresh(List<HSFileItemForOperation> fileItems) {
        this.fileItems = fileItems;
        this.notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.onChange();
        }
    }

    /**
     * Same as refresh(list), but also switches selection mode, so the edit state and the data
     * change in one full rebind.
     */
    public void refresh(List<HSFileItemForOperation> fileItems, boolean isEdit) {
        this.fileItems = fileItems;
        this.isEdit = isEdit;
        this.notifyDataSetChanged();
        if (changeListener != null) {
            changeListener.onChange();
        }
    }

    /**
     * The notified range starts at adapter position pos and spans fileItems.size() rows; no header
     * offset is added and ChangeListener is not called.
     */
    public void refresh(int pos, List<HSFileItemForOperation> fileItems, String keyword) {
        this.fileItems = fileItems;
        this.mKeyword = keyword;
        this.notifyItemRangeChanged(pos, this.fileItems.size());
    }

    /**
     * Keeps the current list and only rebinds size rows from pos, so new keyword highlighting
     * shows without a full rebind.
     */
    public void refresh(int pos, int size, String keyword) {
        this.mKeyword = keyword;
        this.notifyItemRangeChanged(pos, size);
    }

    /**
     * Full rebind with a new list and keyword; unlike refresh(list), it does not call
     * ChangeListener.
     */
    public void refresh(List<HSFileItemForOperation> fileItems, String keyword) {
        this.fileItems = fileItems;
        this.mKeyword = keyword;
        this.notifyDataSetChanged();
    }

    /**
     * Sets showMirror directly without touching fileShowStatus or the header label, and calls
     * neither listener.
     */
    public void refreshMirror(List<HSFileItemForOperation> fileItems, boolean showMirror) {
        this.fileItems = fileItems;
        this.showMirror = showMirror;
        this.notifyDataSetChanged();
    }

    /**
     * Replaces any listener taken from the context in the constructor; rows bound afterwards read
     * this field when clicked.
     */
    public void setFileMoreOnClick(IFileMoreOnClick fileMoreOnClick) {
        this.fileMoreOnClick = fileMoreOnClick;
    }

    public void setOnFileErrorItemClickListener(OnFileErrorItemClickListener onFileErrorItemClickListener) {
        this.onFileErrorItemClickListener = onFileErrorItemClickListener;
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Does not notify; a refresh is needed before rows show the new mode.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    /**
     * 设置footer view的内容
     *
     * @param footerText
     */
    public void setFooterText(String footerText) {
        this.footerText = footerText;
        // getItemCount() - 1 is the footer only when a footer exists; without one, this rebinds
        // the last file row instead.
        notifyItemChanged(getItemCount() - 1);      //刷新最后一条(footer)
    }

    public boolean isShowMirror() {
        return showMirror;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEAD) {
            // Every header holder wraps the same VIEW_HEADER instance, and its constructor rewires
            // fileType and sortView on the adapter.
            return new HeadViewHolder(VIEW_HEADER);
        }
        //底部ViewHolder
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_footer_view, parent, false);
            return new FooterViewHolder(view);
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.file_list_item, parent, false);
        if (editStatus != 1) {
            itemView.setOnLongClickListener(longClickListener);
        }
        itemView.setOnClickListener(clickListener);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int pos, List payloads) {
        //底部嵌套控件
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.content.setText(footerText);
            if (isVisible && !TextUtils.isEmpty(footerText)) {
                footerViewHolder.llFooterView.setVisibility(View.VISIBLE);
            } else {
                footerViewHolder.llFooterView.setVisibility(View.GONE);
            }
        }
        // 头部和尾部并不绑定任何数据
        if (isHeaderView(pos) || isFooterView(pos)) {
            return;
        }
        int position = haveHeaderView() ? pos - 1 : pos;
        final HSFileItemForOperation fileItemForOperation = fileItems.get(position);
        final HSFileItem fileItem = fileItemForOperation.getFileItem();
        final String filePath = fileItem.getFilePath();
        int file_attr = fileItem.getFile_attr();
        fileItem.setFileName(StringUtil.covertSystemFileName(context, fileItem));
        fileItemForOperation.setFileItem(fileItem);

        // Partial refresh: only the zip progress background is updated
        if (!payloads.isEmpty()) {
            if (isZipItem(position)) {
                CustomHorDrawable drawable = new CustomHorDrawable(context);
                drawable.setCurrentValue(fileItem.getZipProgress());
                ((ViewHolder) holder).mFileItem.setBackground(drawable);
                ((ViewHolder) holder).imgMoreOperate.setVisibility(View.INVISIBLE);
            } else {
                ((ViewHolder) holder).mFileItem.setBackgroundColor(context.getResources().getColor(R.color.white));
                ((ViewHolder) holder).imgMoreOperate.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (holder instanceof ViewHolder) {

            // The converted name is computed again here rather than read back from the item, and
            // is passed to signKeyWordTextView when highlighting is on.
            if (isHighlight) {
                ((ViewHolder) holder).mFileName.setText(ToolUtils.signKeyWordTextView(context, StringUtil.covertSystemFileName(context, fileItem), mKeyword, R.color.more_color));
            } else {
                ((ViewHolder) holder).mFileName.setText(StringUtil.covertSystemFileName(context, fileItem));
            }

            // Shortcut folders get an icon at the right end while keeping the other three compound
            // drawables. Otherwise all four are cleared, because a recycled holder may still carry
            // the icon from an earlier row.
            if (fileItem.isDirectory() && fileItem.getShortcut() == 1) {
                Drawable drawableRight = HSApplication.getContext().getResources().getDrawable(R.mipmap.shortcut);
                ((ViewHolder) holder).mFileName.setCompoundDrawablesWithIntrinsicBounds(
                        ((ViewHolder) holder).mFileName.getCompoundDrawables()[0],
                        ((ViewHolder) holder).mFileName.getCompoundDrawables()[1],
                        drawableRight,
                        ((ViewHolder) holder).mFileName.getCompoundDrawables()[3]);
            } else {
                ((ViewHolder) holder).mFileName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            KLog.d("HSFileListAdapter", "linemum:" + ((ViewHolder) holder).mFileName.getLineCount());

            // Both formatters get the same pattern; h100NewVersion only selects which conversion
            // reads the modify date.
            if (h100NewVersion) {
                ((ViewHolder) holder).mFileTime.setText(ToolUtils.dataTransferForH100i(context, fileItem.getModifyDate(), "yyyy-MM-dd   HH:mm"));
            } else {
                ((ViewHolder) holder).mFileTime.setText(ToolUtils.dataTransferForW100(fileItem.getModifyDate(), "yyyy-MM-dd   HH:mm"));
            }

            ((ViewHolder) holder).mFileSize.setText(HSFileUtil.formatFromSizeByByte(fileItem.getFileSize()));
            ((ViewHolder) holder).mFileSize.setTag(null);
            // The choice box image follows the selection flag even when the box is about to be
            // hidden, so it is correct whenever edit mode later shows it.
            if (!fileItem.isSelected()) {
                ((ViewHolder) holder).choiceBox.setImageResource(R.drawable.unchoose_file_selector);
            } else {
                ((ViewHolder) holder).choiceBox.setImageResource(R.drawable.choose_file_selector);
            }
            //编辑模式时UI处理
            if (editStatus == 1) {
                ((ViewHolder) holder).imgMoreOperate.setVisibility(View.GONE);
                ((ViewHolder) holder).mFileError.setVisibility(View.GONE);
                ((ViewHolder) holder).choiceBox.setVisibility(View.GONE);
            } else if (isEdit) {
                // In selection mode, rows with these attributes offer a choice box only when the
                // item is not writeable; every other attribute always gets one.
                if (file_attr == 8 || file_attr == 7 || file_attr == 13 || file_attr == 17) {
                    if (fileItem.isWriteable()) {
                        ((ViewHolder) holder).choiceBox.setVisibility(View.GONE);
                    } else {
                        ((ViewHolder) holder).choiceBox.setVisibility(View.VISIBLE);
                    }
                } else {
                    ((ViewHolder) holder).choiceBox.setVisibility(View.VISIBLE);
                }
                ((ViewHolder) holder).imgMoreOperate.setVisibility(View.GONE);
                ((ViewHolder) holder).mFileError.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).choiceBox.setVisibility(View.GONE);
                ((ViewHolder) holder).imgMoreOperate.setVisibility(View.VISIBLE);
            }
            ((ViewHolder) holder).ivDataProtect.setVisibility(View.GONE);
            // Files: background, thumbnail or type icon. Folders (else branch): icon by attribute
            // and backup status.
            if (!fileItem.isDirectory()) {           //文件
                if (isZipItem(position)) {
                    CustomHorDrawable drawable = new CustomHorDrawable(context);
                    drawable.setCurrentValue(fileItem.getZipProgress());
                    ((ViewHolder) holder).mFileItem.setBackground(drawable);
                } else {
                    ((ViewHolder) holder).mFileItem.setBackground(context.getResources().getDrawable(R.drawable.bg_selector));

                }
                ((ViewHolder) holder).mFileError.setVisibility(View.GONE);
                // URLEncoder encodes '/' too, e.g. "/drives/disk_a/a b.jpg" becomes
                // "%2Fdrives%2Fdisk_a%2Fa+b.jpg". UTF-8 is a charset every Java platform must
                // support, so the catch is not expected to run.
                String encodePath = null;
                try {
                    encodePath = URLEncoder.encode(filePath, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Both URLs are built before the gateway is checked, but they are only used in the
                // branches that require a non-empty gateway.
                String tokenValue = ToolUtils.getH100Token();
                String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

                String downloadUrl = saveGateWay + "/rest/1.0/file?access_token="+ tokenValue + "&action=download&path=" + encodePath;
                String thumbnailUrl = saveGateWay + "/rest/1.1/file?access_token="+ tokenValue + "&action=get_thumbnail&quality=3&path=" + encodePath;

                // Without a gateway no thumbnail is loaded. The mirror visibility and the click
                // listeners further down are still set.
                String extraName = fileItem.getExtraName();
                if (saveGateWay == null || saveGateWay.length() <= 0) {
                    // no thumbnail without a gateway
                } else if (HSTypeResource.get().isImageFile(extraName)) {
                    // GIFs load the full file through the download URL so they can animate, with
                    // the source kept in the disk cache; other images go through the thumbnail URL
                    // and the cache policy.
                    if ("gif".equals(extraName)) {
                        Glide.with(context).load(downloadUrl).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(false).placeholder(R.mipmap.l_pic).into(((ViewHolder) holder).mFileImage);
                    } else {
                        // Catching IllegalArgumentException here keeps one failed thumbnail load
                        // from aborting the rest of the row's binding.
                        try {
                            HSLoadCachePolicy.loadSmallCache(context, fileItem, thumbnailUrl, ((ViewHolder) holder).mFileImage,tokenValue);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (HSTypeResource.get().isVideoFile(extraName)) {
                    String path = null;
                    try {
                        path = URLEncoder.encode(filePath, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String videoToken = ToolUtils.getH100Token();
                    String videoUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP) + "/rest/1.1/file?access_token=" + videoToken
                            + "&action=moviethumb_download&path=" + path;

                    HSLoadCachePolicy.loadVideoThumbnail(context, fileItem, videoUrl, ((ViewHolder) holder).mFileImage);
                } else if ("qsv".equals(extraName)) {
                    Glide.with(context).load(R.mipmap.vid_qiy).into(((ViewHolder) holder).mFileImage);
                } else {
                    // Any other file type shows a static icon chosen by its extension.
                    Glide.with(context).load(HSApplication.getFileIconId(extraName)).into(((ViewHolder) holder).mFileImage);
                }
            } else {
                // Folders show no byte size: the size text is cleared, and only some attributes
                // below fill it with a directory total.
                int double_backup_status = fileItem.getDouble_backup_status();
                boolean canWrite = fileItem.isWriteable();
                ((ViewHolder) holder).mFileSize.setText("");
                // Non-writeable folders get the plain icon with no protect marker or error icon,
                // whatever their backup status.
                if (!canWrite) {
                    ((ViewHolder) holder).mFileError.setVisibility(View.GONE);
                    ((ViewHolder) holder).mFileItem.setBackground(context.getResources().getDrawable(R.drawable.bg_selector));
                    Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                } else {                               //打开文件夹
                    // Backup status is only considered when findKeyCount reports 3 '/' occurrences
                    // in the path; other depths go straight to the attribute icons.
                    int count = ToolUtils.findKeyCount(fileItem.getFilePath(), "/");
                    if (count == 3) {
                        // The 3/7 and 2/6 branches have the same effect: plain icon, protect
                        // marker, mirror background, and the item is marked not writeable, which
                        // later binds and edit checks then see.
                        if (double_backup_status == 3 || double_backup_status == 7) {
                            Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                            ((ViewHolder) holder).ivDataProtect.setVisibility(View.VISIBLE);
                            fileItem.setCanWrite(false);
                            ((ViewHolder) holder).mFileItem.setBackgroundColor(context.getResources().getColor(R.color.trans_mirror_file));
                        } else if (double_backup_status == 2 || double_backup_status == 6) {
                            Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                            ((ViewHolder) holder).ivDataProtect.setVisibility(View.VISIBLE);
                            ((ViewHolder) holder).mFileItem.setBackgroundColor(context.getResources().getColor(R.color.trans_mirror_file));
                            fileItem.setCanWrite(false);
                        } else if (double_backup_status == 1 || double_backup_status == 5) {
                            // Statuses 1 and 5 keep the normal selector background and always show
                            // the protect marker, with the icon chosen from the file attribute.
                            if (file_attr == 5){
                                Glide.with(context).load(R.mipmap.folder_down).into(((ViewHolder) holder).mFileImage);
                                ((ViewHolder) holder).ivDataProtect.setVisibility(View.VISIBLE);
                            } else if (file_attr == 3){
                                Glide.with(context).load(R.mipmap.folder_backup).into(((ViewHolder) holder).mFileImage);
                                ((ViewHolder) holder).ivDataProtect.setVisibility(View.VISIBLE);
                            } else if (file_attr == 20){
                                Glide.with(context).load(R.mipmap.folder_xunlei).into(((ViewHolder) holder).mFileImage);
                                ((ViewHolder) holder).ivDataProtect.setVisibility(View.VISIBLE);
                            } else {
                                Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                                ((ViewHolder) holder).ivDataProtect.setVisibility(View.VISIBLE);
                            }
                            ((ViewHolder) holder).mFileItem.setBackground(context.getResources().getDrawable(R.drawable.bg_selector));
                        } else {
                            if (file_attr == 5) {
                                Glide.with(context).load(R.mipmap.folder_down).into(((ViewHolder) holder).mFileImage);
                            } else if (file_attr == 12) {
                                Glide.with(context).load(R.mipmap.folder_cloud_move).into(((ViewHolder) holder).mFileImage);
                            } else if (file_attr == 3) {
                                Glide.with(context).load(R.mipmap.folder_backup).into(((ViewHolder) holder).mFileImage);
                            } else if (file_attr == 6){
                                Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                            } else if (file_attr == 8 || file_attr == 17) {
                                // These attributes replace the time with a no-permission text and
                                // make the more button INVISIBLE, so it still takes up space. The
                                // size comes from allSize if cached, otherwise from a getDirSpace
                                // request.
                                Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                                ((ViewHolder) holder).mFileTime.setText(context.getString(R.string.no_permission_look));
                                ((ViewHolder) holder).imgMoreOperate.setVisibility(View.INVISIBLE);
                                // allSize caches both a success value and the failure text, so
                                // once either has arrived no new request is made on later binds.
                                String allSize = fileItemForOperation.getAllSize();
                                if (TextUtils.isEmpty(allSize)) {
                                    getDirSpace(filePath, ((ViewHolder) holder).mFileSize, fileItemForOperation);
                                } else {
                                    ((ViewHolder) holder).mFileSize.setText(allSize);
                                }
                            } else if (file_attr == 9 || file_attr == 10) {
                                Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                                String allSize = fileItemForOperation.getAllSize();
                                if (TextUtils.isEmpty(allSize)) {
                                    getDirSpace(filePath, ((ViewHolder) holder).mFileSize, fileItemForOperation);
                                } else {
                                    ((ViewHolder) holder).mFileSize.setText(allSize);
                                }
                            } else if (file_attr == 7) {
                                Glide.with(context).load(R.mipmap.folder_users).into(((ViewHolder) holder).mFileImage);
                                ((ViewHolder) holder).imgMoreOperate.setVisibility(View.GONE);
                            } else if (file_attr == 14){        //百度安全箱
                                Glide.with(context).load(R.mipmap.folder_baidu).into(((ViewHolder) holder).mFileImage);
                            } else if (file_attr == 20){       //xunlei云盘
                                Glide.with(context).load(R.mipmap.folder_xunlei).into(((ViewHolder) holder).mFileImage);
                            } else {
                                Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                            }

                            ((ViewHolder) holder).mFileItem.setBackground(context.getResources().getDrawable(R.drawable.bg_selector));
                        }
                    } else {
                        // Same attribute-to-icon mapping as the count == 3 fallback; this branch
                        // sets the loading text itself before checking the cache, which
                        // getDirSpace would also do.
                        if (file_attr == 5) {
                            Glide.with(context).load(R.mipmap.folder_down).into(((ViewHolder) holder).mFileImage);
                        } else if (file_attr == 12) {
                            Glide.with(context).load(R.mipmap.folder_cloud_move).into(((ViewHolder) holder).mFileImage);
                        } else if (file_attr == 3) {
                            Glide.with(context).load(R.mipmap.folder_backup).into(((ViewHolder) holder).mFileImage);
                        } else if (file_attr == 6){
                            Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                        } else if (file_attr == 8 || file_attr == 17) {
                            Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                            ((ViewHolder) holder).mFileTime.setText(context.getString(R.string.no_permission_look));
                            ((ViewHolder) holder).imgMoreOperate.setVisibility(View.INVISIBLE);
                            ((ViewHolder) holder).mFileSize.setText(context.getString(R.string.do_get_dir_info));
                            String allSize = fileItemForOperation.getAllSize();
                            if (TextUtils.isEmpty(allSize)) {
                                getDirSpace(filePath, ((ViewHolder) holder).mFileSize, fileItemForOperation);
                            } else {
                                ((ViewHolder) holder).mFileSize.setText(allSize);
                            }
                        } else if (file_attr == 9 || file_attr == 10) {
                            Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                            ((ViewHolder) holder).mFileSize.setText(context.getString(R.string.do_get_dir_info));
                            String allSize = fileItemForOperation.getAllSize();
                            if (TextUtils.isEmpty(allSize)) {
                                getDirSpace(filePath, ((ViewHolder) holder).mFileSize, fileItemForOperation);
                            } else {
                                ((ViewHolder) holder).mFileSize.setText(allSize);
                            }
                        } else if (file_attr == 7) {
                            Glide.with(context).load(R.mipmap.folder_users).into(((ViewHolder) holder).mFileImage);
                            ((ViewHolder) holder).imgMoreOperate.setVisibility(View.GONE);
                        } else if (file_attr == 14){        //百度安全箱
                            Glide.with(context).load(R.mipmap.folder_baidu).into(((ViewHolder) holder).mFileImage);
                        } else if (file_attr == 20){       //xunlei云盘
                            Glide.with(context).load(R.mipmap.folder_xunlei).into(((ViewHolder) holder).mFileImage);
                        } else {
                            Glide.with(context).load(R.mipmap.folder).into(((ViewHolder) holder).mFileImage);
                        }
                        ((ViewHolder) holder).mFileItem.setBackground(context.getResources().getDrawable(R.drawable.bg_selector));
                    }

                    // Statuses 5, 6 and 7 at this depth show the error icon outside selection
                    // mode; this overrides the visibility set earlier in the edit-status block.
                    if (count == 3 &&
                            (double_backup_status == 5
                                    || double_backup_status == 6
                                    || double_backup_status == 7)) {
                        if (isEdit) {
                            ((ViewHolder) holder).mFileError.setVisibility(View.GONE);
                        } else {
                            ((ViewHolder) holder).mFileError.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ((ViewHolder) holder).mFileError.setVisibility(View.GONE);
                    }
                }
            }
            // Collapsing rather than filtering keeps positions and getItemCount unchanged, so list
            // indices stay aligned with adapter positions.
            if (showMirror) {
                ((ViewHolder) holder).setVisibility(true);
            } else {
                if (fileItem.getDouble_backup_status() == 2
                        || fileItem.getDouble_backup_status() == 3
                        || fileItem.getDouble_backup_status() == 7
                        || fileItem.getDouble_backup_status() == 6) {
                    ((ViewHolder) holder).setVisibility(false);
                } else {
                    ((ViewHolder) holder).setVisibility(true);
                }
            }
            ((ViewHolder) holder).imgMoreOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fileMoreOnClick != null) {
                        fileMoreOnClick.moreFileOnClick(position, fileItemForOperation);
                    }
                }
            });

            ((ViewHolder) holder).mFileError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFileErrorItemClickListener != null) {
                        if (fileItems.size() > position) {
                            onFileErrorItemClickListener.onFileErrorClick(fileItems.get(position));
                        }
                    }
                }
            });
        }
    }

    // Binding is done in the payload overload above
    @Override
    @RequiresApi(api = 16)
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * Example: 10 file items with both a header and a footer give 12 positions, the footer being
     * at position 11.
     */
    @Override
    public int getItemCount() {
        int itemCount = fileItems.size();
        // 如果有头部,+1
        if (haveHeaderView()) {
            itemCount++;
        }
        // 如果有底部,+1
        if (haveFooterView()) {
            itemCount++;
        }
        return itemCount;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }


    @Override
    public int getItemViewType(int position) {
        // Header is checked first, so position 0 is the header even when the list is empty and a
        // footer also exists.
        if (isHeaderView(position)) {
            return TYPE_HEAD;
        }
        if (isFooterView(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    /**
     * Uses a full rebind even though only the footer row depends on the flag.
     */
    public void setFooterViewIsVisible(boolean visible) {
        this.isVisible = visible;
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The sections are the file items themselves, so each item is its own section.
     */
    @Override
    public Object[] getSections() {
        return fileItems.toArray();
    }

    /**
     * Every section maps to the first position.
     */
    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    /**
     * Clamps the position to the last list index, e.g. 15 with 10 items gives 9; with an empty
     * list the position is returned unchanged.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position >= fileItems.size() && fileItems.size() > 0) {
            position = fileItems.size() - 1;
        }
        return position;
    }


    /**
     * Shows a loading text, then asks the gateway's count_dir action for the directory total. The
     * TextView tag records which item the view is waiting for, so a reply only updates the text if
     * the recycled view still shows that item.
     */
    private void getDirSpace(final String path, final TextView mFileSize, final HSFileItemForOperation item) {

        mFileSize.setText(context.getString(R.string.do_get_dir_info));
        mFileSize.setTag(item);
        String tokenValue = ToolUtils.getH100Token();
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        Map params = new HashMap<>();
        // Without a gateway no request is sent: the loading text stays and allSize stays empty, so
        // the next bind tries again.
        if (saveGateWay != null && saveGateWay.length() > 0) {
            params.put("access_token", tokenValue);
            params.put("action", "count_dir");
            String encodePath = null;
            try {
                encodePath = URLEncoder.encode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("path", encodePath);
            // Request parameters: access_token, action=count_dir, and the UTF-8 URL-encoded path.
            HSH100OKHttp.getInstance().get(context, saveGateWay + "/rest/1.0/file", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // A null response changes nothing: the view keeps the loading text and allSize
                    // stays empty.
                    if (null != response) {
                        try {
                            if (response.has("total_size")) {
                                String total_size = response.getString("total_size");
                                // total_size arrives as a string, is parsed as a float byte count
                                // and formatted for display; the item caches the result even when
                                // its row has been recycled.
                                String size = ToolUtils.formatSize(context, Float.parseFloat(total_size));
                                if (mFileSize.getTag() == item) {
                                    mFileSize.setText(size);
                                }
                                item.setAllSize(size);
                            } else {
                                // A response without total_size caches the failure text in
                                // allSize, so later binds show it instead of asking again.
                                if (mFileSize.getTag() == item) {
                                    mFileSize.setText(context.getString(R.string.fail_to_get));
                                }
                                item.setAllSize(context.getString(R.string.fail_to_get));
                            }
                        } catch (JSONException e) {
                            // A JSONException is only printed, leaving the loading text shown and
                            // allSize unset.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    // Transport failures are treated like a missing total_size: failure text,
                    // shown only if the view still belongs to this item, and cached in allSize.
                    if (mFileSize.getTag() == item) {
                        mFileSize.setText(context.getString(R.string.fail_to_get));
                    }
                    item.setAllSize(context.getString(R.string.fail_to_get));
                }
            });
        }
    }


    /**
     * Only the first header is accepted and there is no removal method. Its width is forced to
     * match the parent, and it is announced as an insertion at position 0.
     */
    public void addHeadView(View view) {
        if (VIEW_HEADER != null) return;
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        VIEW_HEADER = view;
        notifyItemInserted(0);
    }

    /**
     * Only the first call counts. getItemCount already includes the footer once VIEW_FOOTER is
     * set, so the insertion is reported at the new last position.
     */
    public void addFooterView(View view){
        if (VIEW_FOOTER != null) return;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        this.VIEW_FOOTER = view;
        notifyItemInserted(getItemCount() - 1);
    }

    private boolean isHeaderView(int position) {
        return haveHeaderView() && position == 0;
    }

    private boolean isFooterView(int position) {
        // Depends on getItemCount, so the footer is always the last position, after all list rows
        // and any header.
        return haveFooterView() && position == getItemCount() - 1;
    }

    /**
     * Takes a list index, not an adapter position; onBindViewHolder passes the header-adjusted
     * index.
     */
    private boolean isZipItem(int position) {
        int file_attr = fileItems.get(position).getFileItem().getFile_attr();
        return 13 == file_attr;
    }

    public boolean haveHeaderView() {
        return VIEW_HEADER != null;
    }

    private boolean haveFooterView() {
        return VIEW_FOOTER != null;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Called after refresh(list), refresh(list, isEdit) and each header toggle click.
     */
    public interface ChangeListener {
        void onChange();
    }

    /**
     * The constructor stores its views in the adapter's fileType and sortView fields, so the
     * adapter always points at the most recently created header views. It sets the enabled state
     * and the label from the current fileShowStatus.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {
        HeadViewHolder(View headView) {
            super(headView);
            headView.setTag(headView);
            fileType = (TextView) headView.findViewById(R.id.tvFileType);
            sortView = (TextView) headView.findViewById(R.id.tvFileSort);
            setFileTypeColorEnable();
            if (fileShowStatus == 0) {
                fileType.setText(R.string.protect_file_show);
            } else {
                fileType.setText(R.string.protect_file_hide);
            }
            fileType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle does nothing in selection mode. Otherwise it flips fileShowStatus
                    // and showMirror together, informs both listeners, refreshes the icon, and
                    // rebinds all rows so mirror rows expand or collapse.
                    if (isEdit) {
                        return;
                    }
                    if (fileShowStatus == 0) {
                        fileShowStatus = 1;
                        fileType.setText(R.string.protect_file_hide);
                        showMirror = true;
                    } else {
                        fileShowStatus = 0;
                        fileType.setText(R.string.protect_file_show);
                        showMirror = false;
                    }
                    if (changeListener != null) {
                        changeListener.onChange();
                    }
                    if (showMirrorListener != null) {
                        showMirrorListener.onShowMirrorChanged(showMirror);
                    }
                    setFileTypeDrawabeLeft(fileType);
                    notifyDataSetChanged();
                }
            });

            // mSortListener is read once, when the header holder is built, so setSortClickListener
            // must come before the header row is created.
            sortView.setOnClickListener(mSortListener);
        }
    }

    /**
     * The icon is scaled to three quarters using integer division before multiplying, e.g. a
     * minimum width of 50 gives 50 / 4 * 3 = 36. Enabled toggles use the _nor icons and disabled
     * ones the _pre icons; only status 0 rewrites the label text.
     */
    void setFileTypeDrawabeLeft(final TextView mFileTypeView) {
        mFileTypeView.setCompoundDrawablePadding(12);
        Drawable drawable;
        if (mFileTypeView.isEnabled()) {
            if (fileShowStatus == 0) {
                mFileTypeView.setText(R.string.protect_file_show);
                drawable = context.getResources().getDrawable(R.mipmap.eye_open_nor);
                drawable.setBounds(0, 0, drawable.getMinimumWidth() / 4 * 3, drawable.getMinimumHeight() / 4 * 3);
                mFileTypeView.setCompoundDrawables(drawable, null, null, null);
            } else {
                drawable = context.getResources().getDrawable(R.mipmap.eye_close_nor);
                drawable.setBounds(0, 0, drawable.getMinimumWidth() / 4 * 3, drawable.getMinimumHeight() / 4 * 3);
                mFileTypeView.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            if (fileShowStatus == 0) {
                mFileTypeView.setText(R.string.protect_file_show);
                drawable = context.getResources().getDrawable(R.mipmap.eye_open_pre);
                drawable.setBounds(0, 0, drawable.getMinimumWidth() / 4 * 3, drawable.getMinimumHeight() / 4 * 3);
                mFileTypeView.setCompoundDrawables(drawable, null, null, null);
            } else {
                drawable = context.getResources().getDrawable(R.mipmap.eye_close_pre);
                drawable.setBounds(0, 0, drawable.getMinimumWidth() / 4 * 3, drawable.getMinimumHeight() / 4 * 3);
                mFileTypeView.setCompoundDrawablePadding(12);
                mFileTypeView.setCompoundDrawables(drawable, null, null, null);
            }

        }
    }

    /**
     * With no header holder yet there is nothing to style. On one device type the toggle is hidden
     * outright; otherwise it is enabled and visible only for paths with a protect key count of 2
     * on disk_a or disk_b that do not contain "public", and is greyed, disabled and GONE for all
     * other paths.
     */
    void setFileTypeColorEnable() {
        if (fileType == null) {
            return;
        }

        if (HSApplication.CURRENT_DEVICE == R.string.device_h90) {
            fileType.setVisibility(View.GONE);
        } else {
            if ((ToolUtils.findProtectKeyCount(currentPath, "/") == 2) && (currentPath.contains("/drives/disk_a") || currentPath.contains("/drives/disk_b"))
                    && !currentPath.contains("public")) {
                fileType.setTextColor(context.getResources().getColor(R.color.a1_blue_color));
                fileType.setEnabled(true);
                fileType.setVisibility(View.VISIBLE);
            } else {
                fileType.setTextColor(context.getResources().getColor(R.color.grey_a5a5a5));
                fileType.setEnabled(false);
                fileType.setVisibility(View.GONE);
            }
        }
        // Runs after the enabled flag is set, because the icon choice depends on isEnabled().
        setFileTypeDrawabeLeft(fileType);
    }

    public View getSortView() {
        return this.sortView;
    }

    public void setSortClickListener(View.OnClickListener clickListener) {
        this.mSortListener = clickListener;
    }

    /**
     * Stores the path and re-styles the header toggle at once, if a header holder exists.
     */
    public void setCurrentPath(String path) {
        this.currentPath = path;
        setFileTypeColorEnable();
    }

    public void setDiskListBean(HSH100DiskList.DiskListBean diskListBean) {
        this.diskListBean = diskListBean;
    }

    public int getShowFileStatus() {
        return this.fileShowStatus;
    }

    /**
     * Whatever value is passed, showMirror becomes false and the mirror listener is told so. The
     * header label and the rows are not refreshed here.
     */
    public void setFileShowStatus(int fileShowStatus) {
        this.fileShowStatus = fileShowStatus;
        showMirror = false;
        if (showMirrorListener != null) {
            showMirrorListener.onShowMirrorChanged(showMirror);
        }
    }

    public int getEditStatus() {
        return this.editStatus;
    }

    /**
     * Affects rows on their next bind; the long-click choice only applies to holders created
     * afterwards.
     */
    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public void setShowMirrorListener(ShowMirrorListener showMirrorListener) {
        this.showMirrorListener = showMirrorListener;
    }

    public interface ShowMirrorListener {
        void onShowMirrorChanged(boolean showMirror);
    }

    /**
     * Views of one file row. setVisibility hides a row by shrinking its layout params to 0×0 as
     * well as setting GONE, and restores full width and wrapped height when shown. It casts the
     * layout params to RecyclerView.LayoutParams, which they are once the row has been inflated
     * with the RecyclerView as parent.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mFileName;
        private TextView textViewMore;
        private TextView mFileTime;
        private TextView mFileSize;
        private ImageView mFileImage;
        private ImageView choiceBox;
        private ImageView imgMoreOperate;
        private ImageView mFileError;
        private RelativeLayout mFileItem;
        private ImageView ivDataProtect;
        private CustomHorDrawable drawable;

        public void setVisibility(boolean isVisible) {
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isVisible) {
                param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                param.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }
            itemView.setLayoutParams(param);
        }

        /**
         * File names are limited to two lines and ellipsized at the end.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(itemView);
            mFileName = (TextView) itemView.findViewById(R.id.file_name);
            textViewMore = (TextView) itemView.findViewById(R.id.file_name_more);
            mFileName.setMaxLines(2);
            mFileName.setEllipsize(TextUtils.TruncateAt.END);
            mFileTime = (TextView) itemView.findViewById(R.id.file_time);
            mFileSize = (TextView) itemView.findViewById(R.id.file_size);
            mFileImage = (ImageView) itemView.findViewById(R.id.file_image);
            choiceBox = (ImageView) itemView.findViewById(R.id.choice_box);
            imgMoreOperate = (ImageView) itemView.findViewById(R.id.imgMoreOperate);
            mFileError = (ImageView) itemView.findViewById(R.id.file_error_tip);
            mFileItem = (RelativeLayout) itemView.findViewById(R.id.rlFileItem);
            ivDataProtect = (ImageView) itemView.findViewById(R.id.iv_data_protect);

            drawable = new CustomHorDrawable(context);
            drawable.setCurrentValue(0);
        }

        /**
         * Layout listener for splitting a long name over two views: if the name needs more than
         * two lines, the first line stays in tv and the rest goes into tvMore as one line
         * ellipsized in the middle; otherwise tvMore is hidden and tv goes back to two lines.
         */
        public class OnGlobalLayoutListenerByEllipSize implements ViewTreeObserver.OnGlobalLayoutListener {
            private TextView mTextView;
            private TextView mTextViewMore;

            public OnGlobalLayoutListenerByEllipSize(TextView tv, TextView tvMore) {
                mTextView = tv;
                mTextViewMore = tvMore;
            }

            @Override
            public void onGlobalLayout() {
                if (mTextView.getLineCount() > 2) {
                    mTextViewMore.setVisibility(View.VISIBLE);
                    CharSequence subText = mTextView.getText();
                    // Example: a three-line name whose first line ends at character 20 leaves tv
                    // showing one line and puts characters 20 to the end into tvMore.
                    int lineEnd = mTextView.getLayout().getLineEnd(0);
                    mTextViewMore.setText(subText.subSequence(lineEnd, subText.length()));
                    mTextViewMore.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    mTextViewMore.setSingleLine(true);
                    mTextView.setMaxLines(1);
                } else {
                    mTextViewMore.setVisibility(View.GONE);
                    mTextView.setSingleLine(false);
                    mTextView.setMaxLines(2);
                }
            }
        }

    }

    /**
     * Holds the footer's text and its container, whose visibility onBindViewHolder sets from
     * isVisible and footerText.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView content;
        LinearLayout llFooterView;

        public FooterViewHolder(View footerView) {
            super(footerView);
            llFooterView = (LinearLayout) footerView.findViewById(R.id.llFooterView);
            content = (TextView) footerView.findViewById(R.id.content);
        }
    }


}
