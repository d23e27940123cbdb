/*
 * Turns NAS file paths and disk records into text for the UI, and also holds small search, sort
 * and URL helpers. A path is resolved against the disk list held by HSApplication. getDiskRootPath
 * cuts the path to a disk root, getDiskListWithoutPath finds the entry with exactly that path,
 * getAllDiskName names it, replaceDisplayPath swaps the root for the name, and covertSystemFile
 * rewrites system folders into localized labels. covertPath, naviBarFileName and the
 * three-argument covertSystemFileName run these steps in that order. initRootPath should run on
 * each new disk list first, because it fills the PathConstants roots and the isNewVersion flag
 * that the fallback branches read.
 */
package com.selnelia.histor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.bean.h100.HSH100DiskList;
import com.selnelia.histor.constants.PathConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.filesmodel.HSFileManager;
import com.selnelia.histor.interfaces.DiskBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceBean;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.BitSet;
import java.util.List;

import okio.Buffer;

public class StringUtil {
    /**
     * Written only by initRootPath: true when the current device's model contains "H101", false
     * when there is no device bean. It stays false until initRootPath runs. covertSystemFile reads
     * it to choose how deep a path prefix it replaces.
     */
    public static boolean isNewVersion;

    /**
     * getAllDiskName takes one of these values, but its result does not depend on it, so CUSTOM
     * and CUSTOM_PANWEI give the same label.
     */
    public enum DISK_NAME_TYPE {
        CUSTOM, PANWEI, CUSTOM_PANWEI, INTEL, ORGIN
    }

    /**
     * A null bean gives the my-space label; otherwise its disk type must be non-null. Only the exact
     * type "share" gives the share-space label. Every other type, including USB and SD types,
     * gives the my-space label.
     */
    private static String getIntelDiskName(HSH100DiskList.DiskListBean bean) {
        String result = "";

        if (bean != null && bean.getDisk_type().equals("share")) {
            result = HSApplication.getInstance().getString(R.string.share_space);
        } else {
            result = HSApplication.getInstance().getString(R.string.my_space);
        }

        return result;
    }

    /**
     * Every disk label in this class that goes through here is either share space or my space.
     * Example: a bean with type "disk_a" and nickname "Photos" gives the my-space label, not
     * "Photos". A non-null bean with a null type throws in getIntelDiskName.
     */
    public static String getAllDiskName(HSH100DiskList.DiskListBean bean, DISK_NAME_TYPE type) {
        return getIntelDiskName(bean);
    }

    /**
     * Builds a "name(slot)" label from getCustomName and getPanWeiName. Example for removable
     * types: "udisk_b" with no nickname or name makes getCustomName return the usb_3 label. That
     * matches the comparison, so the label stands alone. A nickname "Stick" on "udisk_a" gives
     * "Stick(" + usb_2 label + ")".
     */
    private static String getCustomPanweiName(HSH100DiskList.DiskListBean bean) {
        String result = "";
        if (bean.getDisk_type().startsWith("udisk_a") || bean.getDisk_type().startsWith("udisk_b") ||
                bean.getDisk_type().startsWith("sd")) {
            String nickname = getCustomName(bean);
            if (nickname.equals(HSApplication.getInstance().getString(R.string.usb_3)) ||
                    nickname.equals(HSApplication.getInstance().getString(R.string.usb_3)) ||
                    nickname.equals(HSApplication.getInstance().getString(R.string.usb_3))) {
                result = nickname;
            } else {
                result = getCustomName(bean) + "(" + getPanWeiName(bean) + ")";
            }

        } else {
            // Fixed disks on H90 and H101 devices with External_disk 0 show only the custom name.
            // External disks, and any disk on other devices, get the slot in parentheses. Example:
            // "disk_a" with nickname "Work" on another model gives "Work(" + disk1 label + ")".
            if (StringDeviceUitl.isH90Device() || StringDeviceUitl.isH101Device()) {
                if (bean.getExternal_disk() == 0) {
                    result = getCustomName(bean);
                } else {
                    result = getCustomName(bean) + "(" + getPanWeiName(bean) + ")";
                }
            } else {
                result = getCustomName(bean) + "(" + getPanWeiName(bean) + ")";
            }
        }
        return result;
    }

    /**
     * Slot label, defaulting to the generic disk label. The checks run in order and each later
     * match overwrites the result, so USB and SD prefixes win over the NAS-disk label chosen for
     * fixed H90/H101 disks. The "sd" prefix also covers "sd_a" and "sd_b".
     */
    private static String getPanWeiName(HSH100DiskList.DiskListBean bean) {
        String result = HSApplication.getInstance().getString(R.string.disk);
        if ((StringDeviceUitl.isH90Device() || StringDeviceUitl.isH101Device()) && bean.getExternal_disk() == 0) {
            result = HSApplication.getInstance().getString(R.string.nas_disk);
        } else {
            if (bean.getDisk_type().startsWith("disk_a")) {
                result = HSApplication.getInstance().getString(R.string.disk1);
            }
            if (bean.getDisk_type().startsWith("disk_b")) {
                result = HSApplication.getInstance().getString(R.string.disk2);
            }
        }

        if (bean.getDisk_type().startsWith("udisk_a")) {
            result = HSApplication.getInstance().getString(R.string.usb_2);
        }
        if (bean.getDisk_type().startsWith("udisk_b")) {
            result = HSApplication.getInstance().getString(R.string.usb_3);
        }
        if (bean.getDisk_type().startsWith("sd")) {
            result = HSApplication.getInstance().getString(R.string.sd_card);
        }
        return result;
    }

    /**
     * Priority is nickname, then name, then type. The first non-null, non-empty one decides the
     * label. The fixed names "NAS-DISK1" and "NAS-DISK2" become localized labels. A bean with none
     * of the three keeps the generic disk label.
     */
    private static String getCustomName(HSH100DiskList.DiskListBean bean) {
        String result = HSApplication.getInstance().getString(R.string.disk);
        if (bean.getDisk_nickname() != null && !bean.getDisk_nickname().isEmpty()) {
            result = bean.getDisk_nickname();
            if (bean.getDisk_nickname().equals("NAS-DISK1")) {
                result = HSApplication.getInstance().getString(R.string.nas_disk1);
            }
            if (bean.getDisk_nickname().equals("NAS-DISK2")) {
                result = HSApplication.getInstance().getString(R.string.nas_disk2);
            }
        } else if (bean.getDisk_name() != null && !bean.getDisk_name().isEmpty()) {
            result = bean.getDisk_name();
            // On H90/H101 fixed disks the stored name is hidden and the generic disk label is
            // shown instead.
            if ((StringDeviceUitl.isH90Device() || StringDeviceUitl.isH101Device()) && bean.getExternal_disk() == 0) {
                result = HSApplication.getInstance().getString(R.string.disk);
            } else {
                if (bean.getDisk_name().equals("NAS-DISK1")) {
                    result = HSApplication.getInstance().getString(R.string.nas_disk1);
                }
                if (bean.getDisk_name().equals("NAS-DISK2")) {
                    result = HSApplication.getInstance().getString(R.string.nas_disk2);
                }
            }
        } else if (bean.getDisk_type() != null) {
            // This test differs from the one above: every H90 disk qualifies whatever its
            // External_disk value, but H101 disks only when External_disk is 0.
            if (StringDeviceUitl.isH90Device() || (StringDeviceUitl.isH101Device() && bean.getExternal_disk() == 0)) {
                result = HSApplication.getInstance().getString(R.string.disk);
            } else {
                if (bean.getDisk_type().startsWith("disk_a")) {
                    result = HSApplication.getInstance().getString(R.string.nas_disk1);
                }
                if (bean.getDisk_type().startsWith("disk_b")) {
                    result = HSApplication.getInstance().getString(R.string.nas_disk2);
                }
            }

            // These run after the device check, so share, USB and SD types override it on every
            // model.
            if (bean.getDisk_type().startsWith("share")) {
                result = HSApplication.getInstance().getString(R.string.share_space);
            }
            if (bean.getDisk_type().startsWith("udisk_a")) {
                result = HSApplication.getInstance().getString(R.string.usb_2);
            }
            if (bean.getDisk_type().startsWith("udisk_b")) {
                result = HSApplication.getInstance().getString(R.string.usb_3);
            }
            if (bean.getDisk_type().startsWith("sd")) {
                result = HSApplication.getInstance().getString(R.string.sd_card);
            }
        }

        return result;
    }

    //获取二级目录地址栏的title  Disk2/testDisk2_1
    public static String getCenterTitle(Context context, String displayPath) {
        // The path is converted to its display form first, so the title is the localized last
        // part. Example: "Disk2/testDisk2_1/" gives "testDisk2_1".
        displayPath = covertPath(context, displayPath);
        if (TextUtils.isEmpty(displayPath)) return "";
        // Without this trim, lastIndexOf would find the trailing slash and the method would return
        // an empty title.
        if (displayPath.endsWith("/")) {
            displayPath = displayPath.substring(0, displayPath.length() - 1);
        }
        return displayPath.substring(displayPath.lastIndexOf("/") + 1);
    }

    /**
     * Gives the last part of the converted path when PathUtils.findKeyCount reports at least one
     * "/". Otherwise it gives the whole converted text. String.split drops trailing empty strings,
     * so "a/b/" yields "b" here without any trimming.
     */
    public static String getFileNamePath(Context context, String displayPath) {
        String fileName = covertPath(context, displayPath);
        String[] fileNamePath = fileName.split("/");
        int count = PathUtils.findKeyCount(fileName, "/");
        if (count >= 1) {

            fileName = fileNamePath[fileNamePath.length - 1];
        }
        return fileName;
    }

    /**
     * 根据硬盘类型，名称，昵称获取最终展示的硬盘名称
     */
    public static String getHDiskName(Context context, DiskBean diskListBean) {
        // getAllDiskName needs the H100 bean class, so only type, name and nickname are copied
        // over; path and External_disk stay at their defaults. The result is the share-space label
        // for type "share" and the my-space label otherwise. The given bean's type must be
        // non-null.
        HSH100DiskList.DiskListBean newdiskListBean = new HSH100DiskList.DiskListBean();
        newdiskListBean.setDisk_type(diskListBean.getDisk_type());
        newdiskListBean.setDisk_name(diskListBean.getDisk_name());
        newdiskListBean.setDisk_nickname(diskListBean.getDisk_nickname());
        return getAllDiskName(newdiskListBean, DISK_NAME_TYPE.CUSTOM);
    }

    /**
     * W100 disk label: nickname, else name, else the SSD label or the path's last part upper-cased.
     */
    public static String getWDiskName(Context context, DiskBean disk) {
        if (!TextUtils.isEmpty(disk.getDisk_nickname())) {
            return disk.getDisk_nickname();
        }
        if (!TextUtils.isEmpty(disk.getDisk_name())) {
            return disk.getDisk_name();
        }
        if ("SSD".equalsIgnoreCase(disk.getDisk_type())) {
            return context.getString(R.string.w100_ssd);
        }
        // A null path counts as empty. Example: "/mnt/disk1" gives "DISK1". A path with no slash
        // makes lastIndexOf return -1, so the whole path is upper-cased.
        String path = disk.getDisk_path() == null ? "" : disk.getDisk_path();
        return path.substring(path.lastIndexOf("/") + 1).toUpperCase();
    }

    /**
     * 根据路径获取硬盘名称
     */
    public static String getDiskName(String filePath) {
        // An unmatched path gets the my-space label. Because getAllDiskName only separates share
        // from the rest, the share-space label comes back only for a matched share disk.
        HSH100DiskList.DiskListBean diskListBean = getDiskListWithoutPath(filePath);
        if (diskListBean != null) {
            return getAllDiskName(diskListBean, DISK_NAME_TYPE.CUSTOM);
        } else {
            return HSApplication.getInstance().getString(R.string.my_space);
        }
    }

    public static String getDiskNameWithoutNas(String filePath) {
        // The null bean goes straight into getAllDiskName, which turns null into the my-space
        // label, so this returns the same text as getDiskName.
        HSH100DiskList.DiskListBean diskListBean = getDiskListWithoutPath(filePath);
        return getAllDiskName(diskListBean, DISK_NAME_TYPE.CUSTOM);
    }

    /**
     * 根据路径获取对应当前硬盘列表的某个硬盘
     *
     * @param filePath 文件路径
     */
    public static HSH100DiskList.DiskListBean getDiskListWithoutPath(String filePath) {//根据路径获取硬盘
        // The path is first cut to its disk root, then compared for exact equality with each
        // entry's path; the first match is returned. A null list, a null inner list, or no match
        // gives null. Example: disk_a at "/mnt/A" and file "/mnt/A/x" give root "/mnt/A", which
        // matches. An entry with a null disk path throws here.
        HSH100DiskList diskList = HSApplication.getInstance().getDiskList();
        int index = 0;
        String rootPath = getDiskRootPath(filePath);

        for (; diskList != null && diskList.getDisk_list() != null && index < diskList.getDisk_list().size(); index++) {
            if ((diskList.getDisk_list().get(index)).getDisk_path().equals(rootPath)) {
                return diskList.getDisk_list().get(index);
            }
        }
        return null;
    }

    /**
     * Same lookup as getDiskName with CUSTOM_PANWEI. getAllDiskName ignores that value, so the
     * text is identical.
     */
    public static String getRootName(String filePath) {
        HSH100DiskList.DiskListBean diskListBean = getDiskListWithoutPath(filePath);
        if (diskListBean != null) {
            return getAllDiskName(diskListBean, DISK_NAME_TYPE.CUSTOM_PANWEI);
        } else {
            return HSApplication.getInstance().getString(R.string.my_space);
        }
    }

    /**
     * 根据文件类型转化对应名称
     */
    public static String covertSystemFileName(Context context, HSFileItem item) {
        // Picks a display name from file_attr and, for some values, the slash count of the path.
        // Any case that does not match keeps the item's own file name. Values 7, 10 and 3 always
        // map to fixed labels, whatever the path.
        int fileType = item.getFile_attr();
        String fileName = item.getFileName();
        String filePath = item.getFilePath();
        if (fileType == 6) {
            // Only at a slash count of exactly 3, as reported by ToolUtils.findKeyCount, does this
            // value become the plugin label.
            int keyCount = ToolUtils.findKeyCount(filePath, "/");
            if (keyCount == 3) {
                fileName = context.getString(R.string.plugin_ipc);
            }
        } else if (fileType == 7) {
            fileName = context.getString(R.string.users);
        } else if (fileType == 10) {
            fileName = context.getString(R.string.share_space);
        } else if (fileType == 3) {
            fileName = context.getString(R.string.my_backup);
        } else if (fileType == 18) {
            int keyCount = ToolUtils.findKeyCount(filePath, "/");
            // Category folders named by the PathConstants constants are localized only at a slash
            // count of 5 or more. Other names at that depth are left alone.
            if (keyCount >= 5) {
                if (fileName.equals(PathConstants.PATH_PIC)) {
                    fileName = context.getString(R.string.img);
                } else if (fileName.equals(PathConstants.PATH_MUS)) {
                    fileName = context.getString(R.string.music);
                } else if (fileName.equals(PathConstants.PATH_DOC)) {
                    fileName = context.getString(R.string.doc);
                } else if (fileName.equals(PathConstants.PATH_OTER)) {
                    fileName = context.getString(R.string.other);
                } else if (fileName.equals(PathConstants.PATH_VID)) {
                    fileName = context.getString(R.string.video);
                }
            }
        } else if (fileType == 11) {
            if (fileName.equals("Baby_Albums")) {
                fileName = context.getString(R.string.baby_albums);
            }

        } else if (fileType == 5) {
            int keyCount = ToolUtils.findKeyCount(filePath, "/");
            if (keyCount == 3) {
                fileName = context.getString(R.string.downloads);
            }
        } else {
            // For any other file_attr, only names at a slash count of 3 are checked. The branches
            // test "Backup", "Baby_Albums", "Downloads" and "Surveillance" in that order, so a
            // name containing two of them only goes through the first.
            int keyCount = ToolUtils.findKeyCount(filePath, "/");
            if (keyCount == 3) {
                if (fileName.contains("Backup")) {
                    if (fileName.equals("Backup")) {
                        fileName = context.getString(R.string.my_backup);
                    } else if (fileName.contains("_backup")) {
                        // Splitting at the last underscore lets names that contain underscores
                        // work. Example: "Baby_Albums_backup" splits into "Baby_Albums" and
                        // "_backup" and is localized. "Backup_old_backup" splits into
                        // "Backup_old", so it is left unchanged.
                        String baseName = fileName.substring(0, fileName.lastIndexOf("_"));
                        String suffix = fileName.substring(fileName.lastIndexOf("_"));
                        if (baseName.equals("Backup") && suffix.equals("_backup")) {
                            fileName = fileName.replaceFirst("Backup", context.getString(R.string.my_backup));
                        }
                    }
                } else if (fileName.contains("Baby_Albums")) {
                    if (fileName.equals("Baby_Albums")) {
                        fileName = context.getString(R.string.baby_albums);
                    } else if (fileName.contains("_backup")) {
                        String baseName = fileName.substring(0, fileName.lastIndexOf("_"));
                        String suffix = fileName.substring(fileName.lastIndexOf("_"));
                        if (baseName.equals("Baby_Albums") && suffix.equals("_backup")) {
                            fileName = fileName.replaceFirst("Baby_Albums", context.getString(R.string.baby_albums));
                        }
                    }
                } else if (fileName.contains("Downloads")) {
                    if (fileName.equals("Downloads")) {
                        fileName = context.getString(R.string.downloads);
                    } else if (fileName.contains("_backup")) {
                        String baseName = fileName.substring(0, fileName.lastIndexOf("_"));
                        String suffix = fileName.substring(fileName.lastIndexOf("_"));
                        if (baseName.equals("Downloads") && suffix.equals("_backup")) {
                            fileName = fileName.replaceFirst("Downloads", context.getString(R.string.downloads));
                        }
                    }
                } else if (fileName.contains("Surveillance")) {
                    if (fileName.equals("Surveillance")) {
                        fileName = context.getString(R.string.plugin_ipc);
                    } else if (fileName.contains("_backup")) {
                        String baseName = fileName.substring(0, fileName.lastIndexOf("_"));
                        String suffix = fileName.substring(fileName.lastIndexOf("_"));
                        if (baseName.equals("Surveillance") && suffix.equals("_backup")) {
                            fileName = fileName.replaceFirst("Surveillance", context.getString(R.string.plugin_ipc));
                        }
                    }
                }
            }
        }
        return fileName;
    }

    /**
     * Copies disk paths into the PathConstants roots by exact type. Entries with an empty path and
     * types not listed are skipped. A later entry of the same type overwrites an earlier one, and
     * roots whose type is absent keep their old value. A null disk path throws at the empty check.
     */
    public static void initRootPath(List<HSH100DiskList.DiskListBean> diskList) {
        HSDeviceBean hsDeviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        isNewVersion = hsDeviceBean != null && hsDeviceBean.getModel().contains("H101");
        for (int i = 0; i < diskList.size(); i++) {

            if (!diskList.get(i).getDisk_path().equals("")) {
                if ("share".equals(diskList.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_PAUBLIC = diskList.get(i).getDisk_path();
                } else if ("disk_a".equals(diskList.get(i).getDisk_type())) {
                    if (!diskList.get(i).getDisk_path().isEmpty()) {
                        PathConstants.ROOT_PATH_NEW_A = diskList.get(i).getDisk_path();
                    }
                } else if ("disk_b".equals(diskList.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_NEW_B = diskList.get(i).getDisk_path();
                } else if ("sd".equals(diskList.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_SD = diskList.get(i).getDisk_path();
                } else if ("sd_a".equals(diskList.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_SD_A = diskList.get(i).getDisk_path();
                } else if ("sd_b".equals(diskList.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_SD_B = diskList.get(i).getDisk_path();
                } else if ("usb".equals(diskList.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_USB = diskList.get(i).getDisk_path();
                } else if ("usb_a".equals(diskList.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_USB_A = diskList.get(i).getDisk_path();
                } else if ("usb_b".equals(diskList.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_USB_B = diskList.get(i).getDisk_path();
                } else if ("udisk_a".equals(diskList.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_UDISK_A = diskList.get(i).getDisk_path();
                } else if ("udisk_b".equals(diskList.get(i).getDisk_type())) {
                    PathConstants.ROOT_PATH_UDISK_B = diskList.get(i).getDisk_path();
                } else if ("winspace_a".equals(diskList.get(i).getDisk_type())) {
                    PathConstants.INTEL_ROOT_PATH_USER = diskList.get(i).getDisk_path();
                }
            }
        }
    }

    /**
     * 根据路径获取当前路径的硬盘根目录
     *
     * @param filePath 文件路径
     */
    public static String getDiskRootPath(String filePath) {

        // Scans the disk list for the first entry of type disk_a, winspace_a, disk_b or share
        // whose non-empty path is a string prefix of filePath. When none matches, the root is
        // filePath itself. USB and SD entries are never matched here, so their paths come back
        // unchanged.
        HSH100DiskList hSH100DiskList = HSApplication.getInstance().getDiskList();
        int index = 0;
        String rootPath = filePath;

        for (; hSH100DiskList != null && hSH100DiskList.getDisk_list() != null && index < hSH100DiskList.getDisk_list().size(); index++) {
            if (!hSH100DiskList.getDisk_list().get(index).getDisk_path().isEmpty()) {
                if (filePath.startsWith(hSH100DiskList.getDisk_list().get(index).getDisk_path())
                        && hSH100DiskList.getDisk_list().get(index).getDisk_type().equals("disk_a")) {
                    rootPath = (hSH100DiskList.getDisk_list().get(index)).getDisk_path();
                    break;
                } else if (filePath.startsWith(hSH100DiskList.getDisk_list().get(index).getDisk_path())
                        && hSH100DiskList.getDisk_list().get(index).getDisk_type().equals("winspace_a")) {
                    rootPath = (hSH100DiskList.getDisk_list().get(index)).getDisk_path();
                    break;
                } else if (filePath.startsWith(hSH100DiskList.getDisk_list().get(index).getDisk_path())
                        && hSH100DiskList.getDisk_list().get(index).getDisk_type().equals("disk_b")) {
                    rootPath = (hSH100DiskList.getDisk_list().get(index)).getDisk_path();
                    break;
                } else if (filePath.startsWith(hSH100DiskList.getDisk_list().get(index).getDisk_path())
                        && hSH100DiskList.getDisk_list().get(index).getDisk_type().equals("share")) {
                    rootPath = (hSH100DiskList.getDisk_list().get(index)).getDisk_path();
                    break;
                }
            }
        }
        // These run after the loop, so the offline folder and SD prefixes win even when a disk
        // path also prefixes filePath. OFFLINE_SPACE is tested first.
        if (filePath.startsWith(HSApplication.OFFLINE_SPACE)) {
            rootPath = HSApplication.OFFLINE_SPACE;
        } else if (filePath.startsWith(HSApplication.SD)) {
            rootPath = HSApplication.SD;
        }

        return rootPath;
    }

    /**
     * Modes for replaceDisplayPath. NAVIBAR also maps the OFFLINE_SPACE_1 folder to the downloaded
     * label; NORMAL does not.
     */
    public static final int NORMAL = 0;
    public static final int NAVIBAR = 1;

    /**
     * 根据硬盘根目录替换硬盘路径
     */
    public static String replaceDisplayPath(String filePath, int type) {
        // When the path resolves to a disk entry with a non-empty path, every occurrence of that
        // disk path is replaced, since String.replace replaces all. Example: disk_a at "/mnt/A"
        // and "/mnt/A/Photos" give the my-space label + "/Photos". Otherwise the PathConstants
        // roots set by initRootPath are tried.
        String displayPath = filePath;
        Context context = HSApplication.getContext();
        HSH100DiskList.DiskListBean diskListBean = getDiskListWithoutPath(filePath);
        if (diskListBean != null && !diskListBean.getDisk_path().isEmpty()) {
            if (type == NAVIBAR) {
                if (!diskListBean.getDisk_type().equals("share")) {
                    String disName = getAllDiskName(diskListBean, DISK_NAME_TYPE.CUSTOM);
                    displayPath = displayPath.replace(diskListBean.getDisk_path(), disName);
                } else {
                    displayPath = displayPath.replace(diskListBean.getDisk_path(), context.getString(R.string.share_space));
                }
            } else {
                if (!diskListBean.getDisk_type().equals("share")) {
                    String disName = getAllDiskName(diskListBean, DISK_NAME_TYPE.CUSTOM_PANWEI);
                    displayPath = displayPath.replace(diskListBean.getDisk_path(), disName);
                } else {
                    displayPath = displayPath.replace(diskListBean.getDisk_path(), context.getString(R.string.share_space));
                }
            }

            // These rewrites start again from filePath, not displayPath, so they discard any
            // disk-name replacement made above.
            if (filePath.startsWith(HSApplication.SD)) {
                displayPath = filePath.replace(HSApplication.SD, context.getString(R.string.local));
            }

            if (type == NAVIBAR) {
                if (filePath.startsWith(HSApplication.OFFLINE_SPACE_1)) {
                    displayPath = filePath.replace(HSApplication.OFFLINE_SPACE_1, context.getString(R.string.downloaded));
                }
            }
        } else {
            // Here the bean is null or its path is empty. Each matching root rebuilds displayPath
            // from filePath, so the last matching check decides the result.
            if (filePath.startsWith(PathConstants.ROOT_PATH_NEW_A)) {
                String disName = "";
                if (type == NAVIBAR) {
                    disName = getAllDiskName(diskListBean, DISK_NAME_TYPE.CUSTOM);
                    displayPath = filePath.replace(PathConstants.ROOT_PATH_NEW_A, disName);
                } else {
                    disName = getAllDiskName(diskListBean, DISK_NAME_TYPE.CUSTOM_PANWEI);
                    displayPath = filePath.replace(PathConstants.ROOT_PATH_NEW_A, disName);
                }

            }
            if (filePath.startsWith(PathConstants.ROOT_PATH_NEW_B)) {
                String disName = "";
                if (type == NAVIBAR) {
                    disName = getAllDiskName(diskListBean, DISK_NAME_TYPE.CUSTOM);
                    displayPath = filePath.replace(PathConstants.ROOT_PATH_NEW_B, disName);
                } else {
                    disName = getAllDiskName(diskListBean, DISK_NAME_TYPE.CUSTOM_PANWEI);
                    displayPath = filePath.replace(PathConstants.ROOT_PATH_NEW_B, disName);
                }
            }

            // The share root always becomes the share-space label, in both modes.
            if (filePath.startsWith(PathConstants.ROOT_PATH_PAUBLIC)) {
                displayPath = filePath.replace(PathConstants.ROOT_PATH_PAUBLIC, context.getString(R.string.share_space));
            }

            if (filePath.startsWith(PathConstants.ROOT_PATH_UDISK_A)) {
                String disName = "";
                if (type == NAVIBAR) {
                    disName = getAllDiskName(diskListBean, DISK_NAME_TYPE.CUSTOM);
                    displayPath = filePath.replace(PathConstants.ROOT_PATH_UDISK_A, disName);
                } else {
                    disName = getAllDiskName(diskListBean, DISK_NAME_TYPE.CUSTOM_PANWEI);
                    displayPath = filePath.replace(PathConstants.ROOT_PATH_UDISK_A, disName);
                }
            }
            if (filePath.startsWith(PathConstants.ROOT_PATH_UDISK_B)) {
                String disName = "";
                if (type == NAVIBAR) {
                    disName = getAllDiskName(diskListBean, DISK_NAME_TYPE.CUSTOM);
                    displayPath = filePath.replace(PathConstants.ROOT_PATH_UDISK_B, disName);
                } else {
                    disName = getAllDiskName(diskListBean, DISK_NAME_TYPE.CUSTOM_PANWEI);
                    displayPath = filePath.replace(PathConstants.ROOT_PATH_UDISK_B, disName);
                }
            }

            if (filePath.startsWith(PathConstants.ROOT_PATH_SD)) {
                String disName = "";
                if (type == NAVIBAR) {
                    disName = getAllDiskName(diskListBean, DISK_NAME_TYPE.CUSTOM);
                    displayPath = filePath.replace(PathConstants.ROOT_PATH_SD, disName);
                } else {
                    disName = getAllDiskName(diskListBean, DISK_NAME_TYPE.CUSTOM_PANWEI);
                    displayPath = filePath.replace(PathConstants.ROOT_PATH_SD, disName);
                }
            }

            if (filePath.startsWith(HSApplication.SD)) {
                displayPath = filePath.replace(HSApplication.SD, context.getString(R.string.local));
            }
            if (type == NAVIBAR) {
                if (filePath.startsWith(HSApplication.OFFLINE_SPACE_1)) {
                    displayPath = filePath.replace(HSApplication.OFFLINE_SPACE_1, context.getString(R.string.downloaded));
                }
            }
        }
        return displayPath;
    }

    /**
     * 获取对应路径的完整名称
     */
    public static String covertPath(Context context, String filePath) {
        // Each of the three steps reads the HSApplication disk list again, so all three see the
        // same list only if it is not replaced in between.
        String diskRootPath = getDiskRootPath(filePath);
        String displayPath = replaceDisplayPath(filePath, NORMAL);
        return covertSystemFile(context, filePath, displayPath, diskRootPath);
    }

    /**
     * 详情里展示的路径: phone paths start with the "local" label (the app's download folder with
     * the "downloaded" one); device paths, already converted by the caller, and links stay as given.
     */
    public static String convertFilePath(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        // TextUtils.isEmpty skips an unset prefix, since startsWith would throw on null and match
        // every path on a blank one. OFFLINE_SPACE_1 is tested before SD, so when it lies under SD
        // it gets the downloaded label rather than local.
        if (!TextUtils.isEmpty(HSApplication.OFFLINE_SPACE_1) && filePath.startsWith(HSApplication.OFFLINE_SPACE_1)) {
            return context.getString(R.string.downloaded) + filePath.substring(HSApplication.OFFLINE_SPACE_1.length());
        }
        if (!TextUtils.isEmpty(HSApplication.SD) && filePath.startsWith(HSApplication.SD)) {
            return context.getString(R.string.local) + filePath.substring(HSApplication.SD.length());
        }
        return filePath;
    }

    /**
     * 是否是硬盘根目录
     */
    public static boolean isH100RootPath(String filePath) {
        // True when getDiskRootPath returns the input unchanged. A path under no known root also
        // comes back unchanged, so it counts as a root too. Example: with disk_a at "/mnt/A",
        // "/mnt/A" gives true, and "/mnt/A/" gives false.
        String diskRootPath = getDiskRootPath(filePath);
        if (filePath.equals(diskRootPath)) {
            return true;
        }
        return false;
    }

    public static boolean isExternPath(String filePath) {
        // True only when the matched entry has External_disk == 1. Any other value, or no matching
        // entry, gives false.
        HSH100DiskList.DiskListBean diskListBean = getDiskListWithoutPath(filePath);
        if (diskListBean != null) {
            if (diskListBean.getExternal_disk() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decisions use the raw filePath and its root, while edits go to displayPath, which has
     * already had the disk name put in. Only the first match of each system folder is replaced.
     */
    private static String covertSystemFile(Context context, String filePath, String displayPath, String diskRootPath) {
        String fileNamePath = displayPath;

        //public
        if (displayPath.contains("public")) {
            fileNamePath = displayPath.replaceFirst("public", context.getString(R.string.share_space));
        }

        // The "(" exclusion keeps folders such as "Backup(1)" unlocalized. For backup paths, the
        // fourth slash-separated part of the converted path (index 3) is then checked against the
        // category folder names. Example: "L/B/d/P" splits into [L, B, d, P], so P is compared.
        // The length check keeps index 3 in range.
        if (filePath.startsWith(diskRootPath + "/Backup") && !filePath.startsWith(diskRootPath + "/Backup(")) {
            fileNamePath = fileNamePath.replaceFirst("Backup", context.getString(R.string.my_backup));
            int keyCount = PathUtils.findKeyCount(fileNamePath, "/");
            if (keyCount >= 3) {
                String[] splitdis = fileNamePath.split("/");
                if (splitdis.length > 3) {
                    if (splitdis[3].equals(PathConstants.PATH_PIC)) {
                        fileNamePath = fileNamePath.replaceFirst(PathConstants.PATH_PIC, context.getString(R.string.img));
                    } else if (splitdis[3].equals(PathConstants.PATH_MUS)) {
                        fileNamePath = fileNamePath.replaceFirst(PathConstants.PATH_MUS, context.getString(R.string.music));
                    } else if (splitdis[3].equals(PathConstants.PATH_DOC)) {
                        fileNamePath = fileNamePath.replaceFirst(PathConstants.PATH_DOC, context.getString(R.string.doc));
                    } else if (splitdis[3].equals(PathConstants.PATH_OTER)) {
                        fileNamePath = fileNamePath.replaceFirst(PathConstants.PATH_OTER, context.getString(R.string.other));
                    } else if (splitdis[3].equals(PathConstants.PATH_VID)) {
                        fileNamePath = fileNamePath.replaceFirst(PathConstants.PATH_VID, context.getString(R.string.video));
                    }
                }
            }
        } else if (filePath.startsWith(diskRootPath + "/Baby_Albums") && !filePath.startsWith(diskRootPath + "/Baby_Albums(")) {
            fileNamePath = fileNamePath.replaceFirst("Baby_Albums", context.getString(R.string.baby_albums));
        } else if (filePath.startsWith(diskRootPath + "/Downloads") && !filePath.startsWith(diskRootPath + "/Downloads(")) {
            fileNamePath = fileNamePath.replaceFirst("Downloads", context.getString(R.string.downloads));
        } else if (filePath.startsWith(diskRootPath + "/Surveillance") && !filePath.startsWith(diskRootPath + "/Surveillance(")) {
            fileNamePath = fileNamePath.replaceFirst("Surveillance", context.getString(R.string.plugin_ipc));
        } else {
            // Reached when filePath does not start with any of the four system folders under its
            // root.
            if (filePath.contains("Baby_Albums")) {
                if (filePath.contains(PathConstants.ROOT_PATH_A)) {
                    fileNamePath = fileNamePath.replaceFirst("Baby_Albums", context.getString(R.string.baby_albums));
                }
                if (filePath.contains(PathConstants.ROOT_PATH_B)) {
                    fileNamePath = fileNamePath.replaceFirst("Baby_Albums", context.getString(R.string.baby_albums));
                }
            } else if ("".equals(diskRootPath)) {
                // In this branch the prefix of filePath is replaced with getRootName's label. The
                // prefix ends at PathUtils.findCharacterPosition(filePath, "/", 5) for H101
                // devices and for the admin or unknown account, and at the position for 3 for
                // other accounts. The ROOT_PATH_B check runs after ROOT_PATH_A and also starts
                // from filePath, so it wins when both match.
                if (isNewVersion) {
                    if (filePath.contains(PathConstants.ROOT_PATH_A)) {
                        int index = PathUtils.findCharacterPosition(filePath, "/", 5);
                        String result = filePath.substring(0, index);
                        String diskName = getRootName(filePath);
                        fileNamePath = filePath.replace(result, diskName);
                    }
                    if (filePath.contains(PathConstants.ROOT_PATH_B)) {
                        int index = PathUtils.findCharacterPosition(filePath, "/", 5);
                        String result = filePath.substring(0, index);
                        String diskName = getRootName(filePath);
                        fileNamePath = filePath.replace(result, diskName);
                    }
                } else {
                    String loginAccount = "";
                    // With no current device bean the account stays empty and takes the same
                    // branch as admin.
                    HSDeviceBean hsDeviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                    if (hsDeviceBean != null) {
                        loginAccount = hsDeviceBean.getUserName();
                    }

                    if ("admin".equals(loginAccount) || "".equals(loginAccount)) {
                        if (filePath.contains(PathConstants.ROOT_PATH_A)) {
                            int index = PathUtils.findCharacterPosition(filePath, "/", 5);
                            String result = filePath.substring(0, index);
                            String diskName = getRootName(filePath);
                            fileNamePath = filePath.replace(result, diskName);
                        }
                        if (filePath.contains(PathConstants.ROOT_PATH_B)) {
                            int index = PathUtils.findCharacterPosition(filePath, "/", 5);
                            String result = filePath.substring(0, index);
                            String diskName = getRootName(filePath);
                            fileNamePath = filePath.replace(result, diskName);
                        }
                    } else {
                        if (filePath.contains(PathConstants.ROOT_PATH_A)) {
                            int index = PathUtils.findCharacterPosition(filePath, "/", 3);
                            String result = filePath.substring(0, index);
                            String diskName = getRootName(filePath);
                            fileNamePath = filePath.replace(result, diskName);
                        }
                        if (filePath.contains(PathConstants.ROOT_PATH_B)) {
                            int index = PathUtils.findCharacterPosition(filePath, "/", 3);
                            String result = filePath.substring(0, index);
                            String diskName = getRootName(filePath);
                            fileNamePath = filePath.replace(result, diskName);
                        }
                    }
                }

            }
        }

        // This runs after all branches above, so a "Users" folder at the root is localized on top
        // of their result. replaceFirst changes the first "Users" text in the converted path.
        if (filePath.startsWith(diskRootPath + "/Users") && !filePath.startsWith(diskRootPath + "/Users(")) {
            fileNamePath = fileNamePath.replaceFirst("Users", context.getString(R.string.users));
        }

        return fileNamePath;
    }

    /**
     * 获取真实的展示在地址栏里面的名字
     */
    public static String covertSystemFileName(Context context, String fileTitle, String filePath) {
        // The result depends only on fileTitle: the root, the NORMAL display path and the
        // system-folder rewrite are all computed from it. The converted path is then passed to
        // FileUtil.getFileName.
        String diskRootPath = getDiskRootPath(fileTitle);
        String displayPath = replaceDisplayPath(fileTitle, NORMAL);
        String fileName = covertSystemFile(context, fileTitle, displayPath, diskRootPath);
        return FileUtil.getFileName(fileName);
    }

    public static String naviBarFileName(String filePath) {
        // Same chain as above, but in NAVIBAR mode and with the application context.
        String diskRootPath = getDiskRootPath(filePath);
        String displayPath = replaceDisplayPath(filePath, NAVIBAR);
        String fileName = covertSystemFile(HSApplication.getContext(), filePath, displayPath, diskRootPath);
        return FileUtil.getFileName(fileName);
    }

    /**
     * memoryType 0 chooses the photo message, 1 to 3 the shared other message, and 4 the all
     * message. searchResultNum is the format argument. Any other value gives "".
     */
    public static String getTextstr(Context mContext, int memoryType, int searchResultNum) {
        String result = "";
        switch (memoryType) {
            case 0:
                result = mContext.getString(R.string.search_complete_photo, searchResultNum);
                break;
            case 1:
            case 2:
            case 3:
                result = mContext.getString(R.string.search_complete_other, searchResultNum);
                break;
            case 4:
                result = mContext.getString(R.string.search_complete_all, searchResultNum);
                break;
        }
        return result;
    }

    /**
     * Same mapping as getTextstr, using the searched_* strings.
     */
    public static String getTextFailResult(Context mContext, int memoryType, int searchResultNum) {
        String result = "";
        switch (memoryType) {
            case 0:
                result = mContext.getString(R.string.searched_photo, searchResultNum);
                break;
            case 1:
            case 2:
            case 3:
                result = mContext.getString(R.string.searched_other, searchResultNum);
                break;
            case 4:
                result = mContext.getString(R.string.searched_all, searchResultNum);
                break;
        }
        return result;
    }

    public static String getRelativePath(String url) {
        // Returns the text between the first and second "&action=download&path=" markers, without
        // URL-decoding it. Example: "...?a=1&action=download&path=/d/f" gives "/d/f". A URL
        // without the marker gives a one-element array, so str[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] str = url.split("&action=download&path=");
        return str[1];
    }

    public static int getFileSortMode() {
        // Maps the stored sort mode to a number: name ascending 3, name descending 4, time
        // ascending 1, time descending 2. A null mode, or any other enum value, falls back to 3.
        HSFileManager.SortMode sortType = (HSFileManager.SortMode) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "file_sort_mode", "SORT_TYPE_BY_NAME_UP");
        int sort_mode = 3;
        if (sortType == null)
            return sort_mode;
        switch (sortType) {
            case SORT_TYPE_BY_NAME_UP:
                sort_mode = 3;
                break;
            case SORT_TYPE_BY_NAME_DOWN:
                sort_mode = 4;
                break;
            case SORT_TYPE_BY_TIME_UP:
                sort_mode = 1;
                break;
            case SORT_TYPE_BY_TIME_DOWN:
                sort_mode = 2;
                break;
        }
        return sort_mode;
    }

    /**
     * Characters hasUrlEncoded lets pass unescaped: ASCII letters, digits and "-_.*", which
     * URLEncoder leaves as they are. It also allows "+", which URLEncoder writes for a space.
     */
    private static BitSet dontNeedEncoding = new BitSet(256);

    static {
        for (int i = 'a'; i <= 'z'; i++)
            dontNeedEncoding.set(i);
        for (int i = 'A'; i <= 'Z'; i++)
            dontNeedEncoding.set(i);
        for (int i = '0'; i <= '9'; i++)
            dontNeedEncoding.set(i);

        dontNeedEncoding.set('+');
        dontNeedEncoding.set('-');
        dontNeedEncoding.set('_');
        dontNeedEncoding.set('.');
        dontNeedEncoding.set('*');
    }

    /**
     * Only upper-case hex digits count, so an escape such as "%2f" is treated as needing encoding.
     * URLEncoder writes upper-case escapes.
     */
    private static boolean isDigit16Char(char p_c) {
        return (p_c >= '0' && p_c <= '9' || p_c >= 'A' && p_c <= 'F');
    }

    /**
     * Returns true when every character is in dontNeedEncoding or is part of a "%XX" escape with
     * upper-case hex digits. An empty string gives true. Examples: "a%2Fb" gives true, "a b" gives
     * false, and "50%" gives false because the escape is cut short. Characters above 255 are not
     * in the set, so they always need encoding.
     */
    public static boolean hasUrlEncoded(String p_str) {
        boolean needToChange = false;
        for (int i = 0; i < p_str.length(); i++) {
            char c = p_str.charAt(i);
            if (!dontNeedEncoding.get(c)) {
                // a valid "%XX" escape is accepted, anything else needs encoding
                if (c == '%' && i + 2 < p_str.length()) {
                    // The two pre-increments consume the escape, so the loop resumes after it.
                    char c1 = p_str.charAt(++i);
                    char c2 = p_str.charAt(++i);
                    if (isDigit16Char(c1) && isDigit16Char(c2))
                        continue;
                }
                needToChange = true;
                break;
            }
        }
        return !needToChange;
    }


    public static int getSearchHint(int mediaType) {
        // mediaType 0 to 3 choose the photo, video, audio and document hints. Any other value
        // keeps the all-files hint.
        int hintText = R.string.search_all_file;
        switch (mediaType) {
            case 0:
                hintText = R.string.search_photos;
                break;
            case 1:
                hintText = R.string.search_videos;
                break;
            case 2:
                hintText = R.string.search_audio;
                break;
            case 3:
                hintText = R.string.search_documents;
                break;
        }

        return hintText;
    }

    public static int getSearchPhotoSource(int memoryType) {
        // Returns the same image whatever memoryType is, and getSearchResultStr below likewise
        // always returns the same string.
        return R.mipmap.no_search_data;
    }

    public static int getSearchResultStr(int memoryType) {
        return R.string.search_no_data;
    }

    /** Number of leading bytes of b that end on a whole UTF-8 character. */
    public static long completeUtf8Length(Buffer b) {
        // Scans back at most four bytes for the last byte that is not a continuation byte (top
        // bits 10). Its value gives the sequence length: F0 and up means 4, E0 and up means 3, C0
        // and up means 2, else 1. If that many bytes are present the whole size is kept; otherwise
        // the cut falls before the lead byte. Example: a buffer ending in E4 B8 returns size - 2.
        // An empty buffer returns 0.
        long size = b.size();
        for (long i = size - 1; i >= 0 && i >= size - 4; i--) {
            int c = b.getByte(i) & 0xFF;
            if ((c & 0xC0) != 0x80) {
                int need = c >= 0xF0 ? 4 : c >= 0xE0 ? 3 : c >= 0xC0 ? 2 : 1;
                return size - i >= need ? size : i;
            }
        }
        return size;
    }

    /** value as one URL query value (UTF-8). */
    public static String urlEncode(String value) {
        // Form encoding: spaces become "+", and other characters outside letters, digits and
        // "-_.*" become UTF-8 "%XX" escapes. Every Java platform must support UTF-8, so the catch
        // returns the raw value only if that requirement were broken.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

}
