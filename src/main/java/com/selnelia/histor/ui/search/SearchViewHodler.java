/*
 * Fills one file row of the search list. A bind with payloads only repaints the row background: an
 * item that isZipItem matches gets a progress drawable built from its zip progress, and any other
 * item gets plain white. A full bind sets the name, time and size, then picks the icon. Folders
 * are chosen by writability, path depth, device type, backup status and attribute. Images and
 * videos load thumbnails from gateway URLs made from the URL-encoded path and an access token.
 * Other files use an icon looked up by extension. The H100 token and gateway are read once in the
 * constructor and reused for every later bind of this holder.
 */
package com.selnelia.histor.ui.search;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.ui.view.CustomHorDrawable;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SearchViewHodler extends MyViewHolder {
    private TextView mFileName;
    private TextView mFileTime;
    private TextView mFileSize;
    private ImageView mFileImage;
    private ImageView choiceBox;
    private ImageView imgMoreOperate;
    private Context mContext;
    /**
     * Both values are fetched in the constructor, so a recycled holder keeps them even if the
     * token or gateway changes afterwards.
     */
    private String h100AccessToken;
    private String saveGateway;
    private RelativeLayout mFileItem;


    public SearchViewHodler(View itemView, Context context) {
        super(itemView);
        mFileName = (TextView) itemView.findViewById(R.id.file_name);
        mFileTime = (TextView) itemView.findViewById(R.id.file_time);
        mFileSize = (TextView) itemView.findViewById(R.id.file_size);
        mFileImage = (ImageView) itemView.findViewById(R.id.file_image);
        choiceBox = (ImageView) itemView.findViewById(R.id.choice_box);
        imgMoreOperate = (ImageView) itemView.findViewById(R.id.imgMoreOperate);
        mFileItem = (RelativeLayout) itemView.findViewById(R.id.file_item);
        mContext = context;
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
    }

    @Override
    public void bindHolder(HSFileItem fileItem, List<Object> payloads) {
        // Partial update: text, size and icon are left as the last full bind set them.
        if (!payloads.isEmpty()) {
            if (isZipItem(fileItem)) {
                CustomHorDrawable customHorDrawable = new CustomHorDrawable(mContext);
                customHorDrawable.setCurrentValue(fileItem.getZipProgress());
                mFileItem.setBackground(customHorDrawable);
                // The white branch below does not change this button's visibility.
                imgMoreOperate.setVisibility(View.INVISIBLE);
            } else {
                mFileItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
        } else {
            // A full bind hides the selection box and the more button on every row.
            choiceBox.setVisibility(View.GONE);
            imgMoreOperate.setVisibility(View.GONE);
            String checkedTime = ToolUtils.dataTransferForW100(fileItem.getModifyDate(),"yyyy-MM-dd HH:mm:ss");
            mFileTime.setText(checkedTime);
            mFileName.setText(ToolUtils.isEmpty(fileItem.getFileName())?"":fileItem.getFileName());
            // Made visible again because a folder bound earlier to this recycled holder hides it.
            mFileSize.setVisibility(View.VISIBLE);
            mFileSize.setText(HSFileUtil.formatFromSizeByByte(fileItem.getFileSize()));
            int deviceType = fileItem.getFileType();
            if (fileItem.isDirectory()) {
                //文件夹以及文件类型图标
                int doubleBackupStatus = fileItem.getDouble_backup_status();
                int fileAttr = fileItem.getFile_attr();
                boolean canData = fileItem.isWriteable();
                // Default folder icon, which the branches below may replace with another image.
                Glide.with(mContext).load(R.mipmap.folder).into(mFileImage);
                mFileSize.setVisibility(View.GONE);
                if (!canData) {
                    Glide.with(mContext).load(R.mipmap.folder)
                            .into(mFileImage);
                } else if (ToolUtils.findKeyCount(fileItem.getFilePath(), "/") == 3 && deviceType == R.string.h100) {
                    // Statuses 2, 3, 6 and 7 show the read-only icon and also mark the item itself
                    // as not writable. Statuses 1 and 5 pick an icon by file_attr.
                    switch (doubleBackupStatus) {
                        case 3:
                        case 7:
                            fileItem.setCanWrite(false);
                            Glide.with(mContext).load(R.mipmap.cg_folder_read_only).into(mFileImage);
                            break;
                        case 2:
                        case 6:
                            Glide.with(mContext).load(R.mipmap.cg_folder_read_only).into(mFileImage);
                            fileItem.setCanWrite(false);
                            break;
                        case 1:
                        case 5:
                            if (fileAttr == 5) {
                                Glide.with(mContext).load(R.mipmap.folder_down_backup).into(mFileImage);
                            } else if (fileAttr == 3) {
                                Glide.with(mContext).load(R.mipmap.folder_backup_backup).into(mFileImage);
                            } else {
                                Glide.with(mContext).load(R.mipmap.cg_folder_read_only).into(mFileImage);
                            }
                            break;
                        default:
                            Glide.with(mContext).load(R.mipmap.folder).into(mFileImage);
                            break;

                    }
                } else {
                    // Outside the H100 depth case, file_attr alone picks the icon, and any
                    // unlisted value gets the plain folder.
                    if (fileAttr == 5) {
                        Glide.with(mContext).load(R.mipmap.folder_down).into(mFileImage);
                    } else if (fileAttr == 12) {
                        Glide.with(mContext).load(R.mipmap.folder_cloud_move).into(mFileImage);
                    } else if (fileAttr == 3) {
                        Glide.with(mContext).load(R.mipmap.folder_backup).into(mFileImage);
                    } else {
                        Glide.with(mContext).load(R.mipmap.folder).into(mFileImage);
                    }
                }
            } else {
                //判断文件的类型 加载对应的图标
                String fileType = fileItem.getExtraName();
                if (HSTypeResource.get().isImageFile(fileType)) {
                    String thumb = null;
                    // W100 images read their token and gateway from shared preferences. The local
                    // saveGateway declared here hides the H100 field of the same name.
                    if (deviceType == R.string.w100) {
                        String token = SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
                        String saveGateway = SharedPreferencesUtil.getParam(mContext, "saveGatewayHttp", "");
                        try {
                            // URLEncoder with "UTF-8" never throws in practice, because every Java
                            // platform must support that charset.
                            thumb = saveGateway + "/rest/1.0/file?access_token=" + token + "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Glide.with(mContext).load(thumb).placeholder(R.mipmap.l_pic).into(mFileImage);
                    } else if (deviceType == R.string.h100) {
                        try {
                            thumb = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Two URLs share the encoded path: the full download is used only for gif
                        // files, and the get_thumbnail URL at quality 3 is used for every other
                        // image.
                        String downUrl = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + thumb;
                        String videoDownloadUrl = saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail&quality=3" +
                                "&path=" + thumb;
                        if ("gif".equals(fileType)) {
                            // Gifs are loaded whole and animated, with the source kept in Glide's
                            // disk cache.
                            Glide.with(mContext).load(downUrl).asGif()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(false).placeholder(R.mipmap.l_pic).into(mFileImage);
                        } else {
                            try {
                                // An IllegalArgumentException from the cache loader is printed and
                                // the bind goes on.
                                HSLoadCachePolicy.loadSmallCache(mContext, fileItem, videoDownloadUrl, mFileImage, h100AccessToken);
                            } catch (IllegalArgumentException ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        //本地文件或者是其他类型的
                        Glide.with(mContext).load(fileItem.getFilePath()).placeholder(R.mipmap.l_pic).into(mFileImage);
                    }
                } else if (HSTypeResource.get().isVideoFile(fileType)) {
                    // Video thumbnails always use the H100 token and gateway fields, whatever the
                    // item's device type.
                    String path = null;
                    try {
                        path = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String thumb = saveGateway + "/rest/1.1/file?access_token=" + h100AccessToken +
                            "&action=moviethumb_download&path=" + path;
                    try {
                        HSLoadCachePolicy.loadVideoThumbnail(mContext, fileItem, thumb, mFileImage);
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }

                } else {
                    // 本地文件加载图标
                    Glide.with(mContext).load(HSApplication.getFileIconId(fileType)).into(mFileImage);
                }

            }
        }
    }

    /**
     * The check is file_attr equal to 13, and bindHolder uses it on partial updates to choose
     * between the progress background and white.
     */
    private boolean isZipItem(HSFileItem fileItem) {
        return 13 == fileItem.getFile_attr();
    }
}
