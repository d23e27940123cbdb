/*
 * Holds folder names and root paths for the device's drives. The names for spaces, disks and
 * removable media are final. The root and category paths are non-final statics that start with the
 * default values shown and can be reassigned at runtime.
 */
package com.selnelia.histor.constants;

public class PathConstants {

    //文件夹分类名字
    public static final String USERS = "Users";
    public static final String PUBLIC_SPACE = "public";
    public static final String WINSCPACE_A = "winspace_a";
    public static final String DISK_SHARE = "share";
    public static final String DISK_A = "disk_a";
    public static final String DISK_B = "disk_b";
    public static final String NAS_DISK1 = "NAS-DISK1";
    public static final String NAS_DISK2 = "NAS-DISK2";
    public static final String DOWNLOADS = "Downloads";
    public static final String BACKUP = "Backup";
    /**
     * DRIVES has a slash on both sides, so DRIVES + DISK_A gives /drives/disk_a, which is a prefix
     * of ROOT_PATH_A (/drives/disk_a1).
     */
    public static final String DRIVES = "/drives/";

    /**
     * Every root path from here through ROOT_PATH_UDISK_B can be reassigned; the removable-media
     * roots all start as // until they are set.
     */
    public static String INTEL_ROOT_PATH_USER = "";
    public static String ROOT_PATH_NEW_A = "/drives/disk_a1/Users/XXX";
    public static String ROOT_PATH_NEW_B = "/drives/disk_b1/Users/XXX";
    public static String ROOT_PATH_PAUBLIC = "/drives/disk_a1/Users/public";
    public static String ROOT_PATH_A = "/drives/disk_a1";
    public static String ROOT_PATH_B = "/drives/disk_b1";
    public static String ROOT_PATH_SD = "//";
    public static String ROOT_PATH_SD_A = "//";
    public static String ROOT_PATH_SD_B = "//";
    public static String ROOT_PATH_USB = "//";
    public static String ROOT_PATH_USB_A = "//";
    public static String ROOT_PATH_USB_B = "//";
    public static String ROOT_PATH_UDISK_A = "//";
    public static String ROOT_PATH_UDISK_B = "//";
    /**
     * Category folder names, also non-final.
     */
    public static String PATH_PIC = "Photos";
    public static String PATH_VID = "Videos";
    public static String PATH_OTER = "Others";
    public static String PATH_MUS = "Musics";
    public static String PATH_DOC = "Documents";
    /**
     * SD is a prefix of SD_A and SD_B, and USB of USB_A and USB_B, so a startsWith test must try
     * the lettered names first to tell them apart.
     */
    public static final String UDISK_A = "udisk_a";
    public static final String UDISK_B = "udisk_b";
    public static final String USB_A = "usb_a";
    public static final String USB_B = "usb_b";
    public static final String SD_A = "sd_a";
    public static final String SD = "sd";
    public static final String SD_B = "sd_b";
    public static final String USB = "usb";

    public static final String SURVEILLANCE = "Surveillance";   //swift视频监控（swift自己定义的）
    public static final String BABY_ALBUMS = "Baby_Albums";
}
