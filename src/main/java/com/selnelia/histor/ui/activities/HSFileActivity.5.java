package com.selnelia.histor.ui.activities;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import com.google.android.material.appbar.AppBarLayout;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.HSFileItemForOperation;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSDeleteManager;
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.filesmodel.h100i.HSUnloadDataManager;
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.selnelia.histor.interfaces.AllIView;
import com.selnelia.histor.interfaces.DiskBean;
import com.selnelia.histor.interfaces.IDiskMoreOnClick;
import com.selnelia.histor.interfaces.IDiskStatusChange;
import com.selnelia.histor.interfaces.IFileMoreOnClick;
import com.selnelia.histor.interfaces.IViewChange;
import com.selnelia.histor.interfaces.OnFileErrorItemClickListener;
import com.selnelia.histor.utils.HandlerUtils;
import com.selnelia.histor.utils.SharedPreferencesUtil;
import com.selnelia.histor.utils.ToolUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the option menus for files on a disk. Which actions appear depends on read-only status,
 * writeability, path, double-backup status, file_attr and extension.
 */
public class HSFileActivity extends Activity implements IViewChange, AllIView, IDiskStatusChange, View.OnClickListener, IDiskMoreOnClick, IFileMoreOnClick,
        OnFileErrorItemClickListener, HSUnloadDataManager.OnDataUpdate, HSDeleteManager.IDeleteListener, HandlerUtils.OnReceiveMessageListener,
        AppBarLayout.OnOffsetChangedListener {
    /**
     * This is static, so it is shared by all instances, and it holds one of the R.string.h100 or
     * R.string.w100 ids. Only those two values unlock the media menus, and only h100 gets the
     * view-details step.
     */
    public static int currentItem;
    private int currentId;
    private boolean isAddedBabyPlu;

    private TextView cancel;

    HSFileItem fileItem;
    private int inx;
    private DiskBean diskListBean;
    /**
     * This is set only for double-backup statuses 1 and 5, to 1 or 2; otherwise it keeps its
     * previous value.
     */
    private int moveTag;

    /**
     * Classifies a multi-selection. It returns 6 as soon as any item has file_attr 6, 1 when every
     * entry is an image, and 2 when every entry is a video and ismBabyAlbumInstalled is set. It
     * returns 3 when images and videos together fill the list and the flag is set, and 0
     * otherwise.
     */
    private int judgeMoreFileType(List<HSFileItemForOperation> listitem){
        // The cached flag is refreshed from HSPluginsRepository on every call.
        isAddedBabyPlu = HSPluginsRepository.ismBabyAlbumInstalled;
        int flag = 0;
        int pic = 0;
        int vid = 0;
        for (int i = 0; i < listitem.size(); i++) {
            HSFileItemForOperation fileItemForOperation = listitem.get(i);
            // Null entries are skipped but still counted in listitem.size(), so any null entry
            // rules out 1, 2 and 3. Entries after a file_attr 6 item are never examined.
            if (fileItemForOperation == null) {
                continue;
            }
            HSFileItem fileItem = fileItemForOperation.getFileItem();
            if (fileItem == null) {
                continue;
            }
            if (HSTypeResource.get().isImageFile(fileItem.getExtraName())) {
                pic++;
            }
            if (HSTypeResource.get().isVideoFile(fileItem.getExtraName())) {
                vid++;
            }
            if (fileItem.getFile_attr() == 6) {
                flag = 6;
                return flag;
            }
        }

        // An empty list gives 1, because pic and the size are both 0. All images give 1 whether or
        // not the flag is set. For example, two images and one video give pic 2 and vid 1; the sum
        // 3 equals the size, so the result is 3 with the flag and 0 without.
        if (pic == listitem.size()) {
            flag = 1;
        } else if (vid == listitem.size() && isAddedBabyPlu) {
            flag = 2;
        } else if (vid + pic == listitem.size() && isAddedBabyPlu) {
            flag = 3;
        } else
            flag = 0;
        return flag;
    }

    /**
     * An empty list shows no dialog. One item uses the single-file rules; several use the
     * multi-file rules.
     */
    public void moreFileOperateOnClick(List<HSFileItemForOperation> list){
        if (list.size() <=0){
            return;
        }
        String[] ressing = null;
        if (list.size() == 1) {
            ressing = getOneFileLimit(list);
        } else if (list.size() > 1){
            ressing = moreFileMultiOperateOnclik(list);
        }
        // The dialog can receive null, since getOneFileLimit can return null.
        moreFileOperateDialog(ressing);
    }

    @Nullable
    private String[] getOneFileLimit(List<HSFileItemForOperation> list) {
        // Only the first entry is read; any others are ignored.
        if (list == null || list.size() == 0 ){
            return null;
        }
        String[] res;
        final HSFileItem fileItem = list.get(0).getFileItem();
        // A read-only disk returns details and cancel at once. This path skips the file_attr 14
        // rule, the media overrides, manageMoreFileSpeacial and the h100 view-details step. A null
        // diskListBean skips the read-only check entirely.
        if (diskListBean != null && Constants.DISK_STATUS_ONLY_READ.equals(diskListBean.getStatus())){
            res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
        }else {
            KLog.e("HSFileActivity","moreFileOnClick: " + fileItem.toString());
            String filePath = fileItem.getFilePath();
            int mFileType_curInx = fileItem.getFile_attr();
            // The branches are tried in order. The first double-disk branch needs the
            // H100ProtectIsDoubleDisk preference, a directory, a path containing disk_a or disk_b
            // but neither udisk name, and findProtectKeyCount equal to 3. The udisk exclusion
            // matters because "udisk_a" contains "disk_a" and "udisk_b" contains "disk_b". The two
            // later branches do not exclude udisk paths.
            if (!fileItem.isWriteable()) {
                res = new String[]{getString(R.string.cancel)};
            } else if ((boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", false) &&
                    fileItem.isDirectory() &&
                    (((filePath.contains("disk_a") && !filePath.contains("udisk_a") && !filePath.contains("udisk_b")) ||
                            (filePath.contains("disk_b") && !filePath.contains("udisk_a") && !filePath.contains("udisk_b"))))
                    && ToolUtils.findProtectKeyCount(filePath, "/") == 3) {
                // the menu depends on the double-backup status of the item
                switch (fileItem.getDouble_backup_status()) {
                    // Statuses 1 and 5 offer closing protection. file_attr 6 gets details only,
                    // and types 3, 11, 5, 12 and 1 lose rename and delete. Only status 1 and 5
                    // paths write moveTag, here to 1; all other statuses leave the value from an
                    // earlier call.
                    case 1:
                    case 5:
                        if (mFileType_curInx == 3
                                || mFileType_curInx == 11) {
                            res = new String[]{getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (mFileType_curInx == 5) {
                            res = new String[]{getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (mFileType_curInx == 12) {
                            res = new String[]{getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (mFileType_curInx == 1) {
                            res = new String[]{getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (mFileType_curInx == 6) {
                            res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        } else {
                            res = new String[]{getString(R.string.protect_file_close), getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                        }
                        moveTag = 1;
                        break;
                    // Statuses 2 and 6 show details only, while 3 and 7 offer restore in place of
                    // any edit action.
                    case 2:
                    case 6:
                        res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        break;
                    case 3:
                    case 7:
                        res = new String[]{getString(R.string.protect_file_restore), getString(R.string.view_details), getString(R.string.cancel)};
                        break;
                    // Status 0 offers opening protection. Unlike statuses 1 and 5, file_attr 1
                    // falls through here to the full menu with rename and delete.
                    case 0:
                        if (mFileType_curInx == 3
                                || mFileType_curInx == 11) {
                            res = new String[]{getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (mFileType_curInx == 5) {
                            res = new String[]{getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (mFileType_curInx == 12) {
                            res = new String[]{getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (mFileType_curInx == 6) {
                            res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        } else {
                            if (inx == 0) {
                                if (currentId == R.string.h100 || currentId == R.string.w100) {
                                    res = new String[]{getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                } else {
                                    res = new String[]{getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                res = new String[]{getString(R.string.protect_file_open), getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                            }
                        }
                        break;
                    // Any other status yields null. The file_attr 14 rule or the media overrides
                    // below may still replace that null.
                    default:
                        res = null;
                        break;
                }
            } else if ((boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", false) &&
                    ((filePath.contains("disk_a") || filePath.contains("disk_b")))
                    && ToolUtils.findProtectKeyCount(filePath, "/") > 3) {
                // This branch is taken when findProtectKeyCount returns more than 3 and the
                // preference is on, for files and directories alike.
                switch (fileItem.getDouble_backup_status()) {
                    case 1:
                    case 5:
                        // The directory checks come first, so the qsv test further down only ever
                        // sees files. In this branch statuses 1 and 5 set moveTag to 2.
                        if (fileItem.isDirectory() && mFileType_curInx == 5) {
                            res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (fileItem.isDirectory() && mFileType_curInx == 12) {
                            res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (fileItem.isDirectory() && mFileType_curInx == 1) {
                            res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (fileItem.isDirectory() && mFileType_curInx == 12) {
                            res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (!fileItem.isDirectory() && !TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                            // qsv is matched case-insensitively, and it limits the menu to delete
                            // and cancel.
                            res = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                        } else if (mFileType_curInx == 6) {
                            if (fileItem.isDirectory()) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else {
                                res = new String[]{getString(R.string.cancel)};
                            }
                        } else if (fileItem.isDirectory()) {
                            if (inx == 0) {
                                if (currentId == R.string.h100 || currentId == R.string.w100) {
                                    res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                } else {
                                    res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                            }
                        } else {
                            if (inx == 0) {
                                if (currentId == R.string.h100 || currentId == R.string.w100) {
                                    res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                } else {
                                    res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                            }
                        }
                        moveTag = 2;
                        break;
                    // Statuses 2, 3, 6 and 7 allow no changes. Directories keep details; files get
                    // only cancel.
                    case 2:
                    case 3:
                    case 6:
                    case 7:
                        if (fileItem.isDirectory()) {
                            res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        } else {
                            res = new String[]{getString(R.string.cancel)};
                        }
                        break;
                    case 0:
                        if (fileItem.isDirectory() && mFileType_curInx == 1) {
                            res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                        } else if (!fileItem.isDirectory() && !TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                            if (inx == 0) {
                                if (currentId == R.string.h100 || currentId == R.string.w100) {
                                    res = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                                } else {
                                    res = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                res = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                            }
                        } else if (mFileType_curInx == 6) {
                            if (fileItem.isDirectory()) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else {
                                res = new String[]{getString(R.string.cancel)};
                            }
                        } else if (fileItem.isDirectory()) {
                            if (inx == 0) {
                                if (currentId == R.string.h100 || currentId == R.string.w100) {
                                    res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                } else {
                                    res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                            }
                        } else {
                            if (inx == 0) {
                                if (currentId == R.string.h100 || currentId == R.string.w100) {
                                    res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                } else {
                                    res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                            }
                        }
                        break;
                    default:
                        res = null;
                        break;
                }
            } else {
                // This is also reached when the preference is off. It is also reached by plain
                // files where findProtectKeyCount returns exactly 3, because the first branch
                // accepts only directories and the second needs more than 3.
                if ((filePath.contains("disk_a") || filePath.contains("disk_b"))
                        && ToolUtils.findProtectKeyCount(filePath, "/") >= 3) {
                    switch (fileItem.getDouble_backup_status()) {
                        // Unlike the other statuses, 1 and 5 here have no file_attr 6 case, so
                        // such items get the full rename and delete menu. moveTag is not written
                        // in this branch.
                        case 1:
                        case 5:
                            if (fileItem.isDirectory() && (mFileType_curInx == 3 || mFileType_curInx == 11)) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else if (fileItem.isDirectory() && mFileType_curInx == 5) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else if (fileItem.isDirectory() && mFileType_curInx == 12) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else if (fileItem.isDirectory() && mFileType_curInx == 1) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else if (!fileItem.isDirectory() && !TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                                res = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                            } else if (fileItem.isDirectory()) {
                                if (inx == 0) {
                                    if (currentId == R.string.h100 || currentId == R.string.w100) {
                                        res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                    } else {
                                        res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                    }
                                } else {
                                    res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                if (inx == 0) {
                                    if (currentId == R.string.h100 || currentId == R.string.w100) {
                                        res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                    } else {
                                        res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                    }
                                } else {
                                    res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            }
                            break;
                        case 2:
                        case 3:
                        case 6:
                        case 7:
                            if (fileItem.isDirectory()) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else {
                                res = new String[]{getString(R.string.cancel)};
                            }
                            break;
                        case 0:
                            if (fileItem.isDirectory() && (mFileType_curInx == 3 || mFileType_curInx == 11)) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else if (fileItem.isDirectory() && mFileType_curInx == 5) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else if (fileItem.isDirectory() && mFileType_curInx == 12) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else if (fileItem.isDirectory() && mFileType_curInx == 1) {
                                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                            } else if (!fileItem.isDirectory() && !TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                                res = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                            } else if (mFileType_curInx == 6) {
                                if(fileItem.isDirectory()){
                                    res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                                } else {
                                    res = new String[]{getString(R.string.cancel)};
                                }
                            } else if (fileItem.isDirectory()) {
                                if (inx == 0) {
                                    if (currentId == R.string.h100 || currentId == R.string.w100) {
                                        res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                    } else {
                                        res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                    }
                                } else {
                                    res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                if (inx == 0) {
                                    if (currentId == R.string.h100 || currentId == R.string.w100) {
                                        res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                    } else {
                                        res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                    }
                                } else {
                                    res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            }
                            break;
                        default:
                            res = null;
                            break;
                    }
                } else {
                    // This covers paths containing neither disk_a nor disk_b, for directories and
                    // files alike. file_attr 6 is restricted only when inx is 0 and currentId is
                    // h100 or w100; otherwise it gets the same rename and delete menu as any other
                    // item.
                    if (fileItem.isDirectory()) {
                        if (inx == 0) {
                            if (currentId == R.string.h100 || currentId == R.string.w100) {
                                if (mFileType_curInx == 6) {
                                    res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
                                } else {
                                    res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                            }
                        } else {
                            res = new String[]{getString(R.string.view_details), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                        }
                    } else {
                        if (!TextUtils.isEmpty(fileItem.getExtraName()) && fileItem.getExtraName().toLowerCase().equals("qsv")) {
                            if (inx == 0) {
                                if (currentId == R.string.h100 || currentId == R.string.w100) {
                                    res = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                                } else {
                                    res = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                res = new String[]{getString(R.string.delete), getString(R.string.cancel)};
                            }
                        } else {
                            if (inx == 0) {
                                if (currentId == R.string.h100 || currentId == R.string.w100) {
                                    if (mFileType_curInx == 6) {
                                        res = new String[]{getString(R.string.cancel)};
                                    } else {
                                        res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                    }
                                } else {
                                    res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                                }
                            } else {
                                res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                            }
                        }
                    }
                }
            }

            // This is applied after all path-based branches, so a directory with file_attr 14 gets
            // details and cancel even where a branch returned null through its default case.
            if (fileItem.getFile_attr() == 14 && fileItem.isDirectory()) {
                res = new String[]{getString(R.string.view_details), getString(R.string.cancel)};
            }
            // This runs after every path and backup-status branch and replaces its result for
            // writeable images and videos, so a protected or backed-up media file gets the media
            // menu here. When currentItem is neither h100 nor w100, the branch result is kept.
            if (fileItem.isWriteable()) {
                if (HSTypeResource.get().isImageFile(fileItem.getExtraName())) {
                    // On h100, images also offer add_to_album; the w100 menu leaves it out.
                    if (currentItem == R.string.h100) {
                        res = new String[]{getString(R.string.shared), getString(R.string.add_to_album), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                    } else if (currentItem == R.string.w100) {
                        res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                    }
                } else if (HSTypeResource.get().isVideoFile(fileItem.getExtraName())) {
                    if (currentItem == R.string.h100) {
                        // On h100, videos with file_attr 6 keep only cancel. The plugin flag is
                        // read live from HSPluginsRepository here, not from isAddedBabyPlu.
                        if (fileItem.getFile_attr() == 6) {
                            res = new String[]{getString(R.string.cancel)};
                        } else if (HSPluginsRepository.ismBabyAlbumInstalled) {
                            res = new String[]{getString(R.string.shared), getString(R.string.add_to_baby_album), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                        } else {
                            res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                        }
                    } else if (currentItem == R.string.w100) {
                        res = new String[]{getString(R.string.shared), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                    }
                }
            }else {
                // Non-writeable items end with cancel alone before the special handling and the
                // h100 step. This also replaces the details menu that the file_attr 14 rule just
                // above gave a non-writeable directory.
                res = new String[]{ getString(R.string.cancel)};
            }
            // This runs after every override and before the h100 step, so view details is
            // prepended to whatever it returns.
            res = manageMoreFileSpeacial(list, res);
            if (currentItem == R.string.h100) {
                // Arrays.asList returns a fixed-size list, so view details cannot be inserted into
                // it at index 0; the copy into a new ArrayList below is needed. On h100 every menu
                // ends up starting with view details; for example a lone cancel becomes view
                // details, cancel. The match is on the localized text, not the resource id.
                List<String> strings = Arrays.asList(res);
                if (!strings.contains(getString(R.string.view_details))) {
                    List<String> strings1 = new ArrayList<>();
                    strings1.add(0, getString(R.string.view_details));
                    strings1.addAll(strings);
                    res = strings1.toArray(new String[strings1.size()]);
                }
            }
        }
        return res;
    }

}
