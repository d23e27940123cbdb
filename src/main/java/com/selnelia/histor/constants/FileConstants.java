/*
 * Holds the shared constants for reaching storage devices on the local network and for the app's
 * own files on the phone: REST path segments, protocol and port pieces, broadcast action names,
 * integer codes for search results, firmware version thresholds and paths under external storage.
 * Most members are static finals. The device address fields, several ports, some version strings
 * and most log paths are plain statics that other code can reassign at runtime. Values built from
 * Environment.getExternalStorageDirectory() or HSApplication.Cloud are computed once, when the
 * class is first initialized.
 */
package com.selnelia.histor.constants;

import android.os.Environment;

import com.selnelia.histor.filesmodel.HSApplication;

import java.io.File;

/**
 * 所有文件常量
 */
public class FileConstants {

    //所有的sdpath
    public static final String UDISKAPATHSTART = "/drives/udisk_a";
    public static final String UDISKBPATHSTART = "/drives/udisk_b";
    /**
     * UDISKPATHSTART is a prefix of both UDISKAPATHSTART and UDISKBPATHSTART, so a startsWith test
     * on it matches either drive; test the a and b forms first when the drive letter matters.
     */
    public static final String UDISKPATHSTART = "/drives/udisk";
    public static final String SDPATHSTART = "/drives/sd_a";
    public static final String H100PORT = ":80";
    public static final String H100PORTHTTPS = ":20443";
    public static final String H100PROTOCOL = "http:";
    public static final String H100PROTOCOLHTTPS = "https:";

    /**
     * Several names share one value: NEWCONFIG and NEWVERSIONCONFIG are both /rest/1.1/config,
     * TASK equals NEWVERSIONTASK, NEWVERSIONFILE equals NEWFILE, and BAIDU_PAN equals BDPAN, so
     * editing one of a pair leaves the other unchanged.
     */
    public static final String LOGIN = "/rest/1.0/login";
    public static final String QUOTA = "/rest/1.0/quota";
    public static final String PLUG = "/rest/1.1/plug";
    public static final String NEWCONFIG = "/rest/1.1/config";
    /**
     * CONFIG and FILE use API level 1.0 while NEWCONFIG and NEWFILE use 1.1, so choosing between
     * them selects a different endpoint, not an alias.
     */
    public static final String CONFIG = "/rest/1.0/config";
    public static final String FILE = "/rest/1.0/file";
    public static final String H100LOGIN = "/rest/1.1/login";          //新设备版本
    public static final String H100DEBUG = "/rest/1.1/debug";          //新设备版本
    public static final String OPENINFO = "/rest/1.1/openinfo";          //新设备版本
    public static final String TASK = "/rest/1.1/task";
    public static final String NEWVERSIONFILE = "/rest/1.1/file";
    public static final String NEWVERSIONHDMI = "/rest/1.0/hdmi";
    public static final String NEWVERSIONCONFIG = "/rest/1.1/config";
    public static final String NEWVERSIONTASK = "/rest/1.1/task";
    public static final String NEWFILE = "/rest/1.1/file";
    public static final String BAIDU_PAN = "/rest/1.0/bdpan";
    public static final String BDPAN = "/rest/1.0/bdpan";
    public static final String THUNDER = "/rest/1.1/thunder";
    /**
     * BT is the only path here outside the /rest/ tree.
     */
    public static final String BT = "/jsonrpc";
    public static final String DLNA = "/rest/1.0/dlna";
    //增量升级
    public static final String H100_UPDATE = "/rest/1.1/update";

    /**
     * The W100 values repeat the H100 ones: W100PROTOCOL equals W100PROTOCOLHTTP and W100PORT
     * equals W100PORTDEFAULT, with port 80 for HTTP and 20443 for HTTPS.
     */
    public static final String W100PROTOCOL = "http:";
    public static final String W100PROTOCOLHTTP = "http:";
    public static final String W100PROTOCOLHTTPS = "https:";
    public static final String W100PORT = ":80";
    public static final String W100PORTHTTPS = ":20443";
    public static final String W100PORTDEFAULT = ":80";
    public static final String W100LOGIN = "/rest/1.1/login";          //新设备版本
    /**
     * Each of the four actions below begins with EVENTACTION, so a startsWith test on EVENTACTION
     * accepts all of them, while only an exact match tells them apart.
     */
    public static final String DISKUNMOUNTACTION = "com.histor.eventNoticeConnection.diskShowGray";
    public static final String DISKUNMOUNTEDACTION = "com.histor.eventNoticeConnection.diskUnmounted";
    public static final String LONGCONNECTIONACTION = "com.histor.eventNoticeConnection.longConnectionBuild";
    public static final String HEARTBEATACTION = "com.histor.eventNoticeConnection.heartBeat";
    public static final String EVENTACTION = "com.histor.eventNoticeConnection";
    /**
     * Literal status texts, kept with their exact runs of dots and exclamation marks; an exact
     * string comparison against any of them fails if a single character differs.
     */
    public static final String DISKUNMOUNT = ".....The storage device umount fail.......!";
    public static final String DISKMOUNTED = "Recognising a storage device connected now!";
    public static final String DISKUNMOUNTED = "The storage device umount successfully......!";
    public static final String DISKUNMOUNTING = ".....The storage device is umounting!";
    public static final String DISKERROR = ".....The storage device is ERROR!.......";
    public static final String HISEARCH = "HiSearch";                  //HISEARCH搜索标识

    /**
     * W100_SEED refers to this same constant, so both device families use one seed value.
     */
    public static final String H100_SEED = "YOUR_PASSWORD_SEED";
    public static final String W100_SEED = H100_SEED;

    public static final String SEARCH_VERSION = "V1.10.0";

    public static final String EVENT = "/rest/1.0/event";
    /**
     * These four ports are not final; note that H100_BT_PORT (:6800) and H100_IQIY_PORT (:46736)
     * further down hold different values from H100BTPORT and H100IQIYIPORT here.
     */
    public static String H100TUTKPORTHTTP = ":8080";
    public static String H100TUTKPORTHTTPS = ":8081";
    public static String H100IQIYIPORT =  ":8082";
    public static String H100BTPORT =  ":8083";

    /**
     * Constant order fixes each ordinal value; inserting a constant in the middle shifts ordinal()
     * for every later one.
     */
    public enum DeviceName {
        PHONE,
        UDISK,
        W100,
        H100,
        EZCLOUD,
    }

    /**
     * Only the three fields below are volatile, so a write on one thread is seen by reads on
     * others, while tempMac has no such guarantee. Each field is written separately, so a reader
     * can see a new deviceIp together with an old devicePort.
     */
    public static String tempMac;
    public static volatile String deviceIp;         //服务器的IP地址
    public static volatile int devicePort;          //服务器的端口号
    public static volatile String mac;             //服务器的MAC地址
    /**
     * NEWVERSIONALBUM and BABY_ALBUM hold the same path.
     */
    public static final String NEWVERSIONALBUM = "/rest/1.1/album";
    public static final String BABY_ALBUM = "/rest/1.1/album";
    public static String H100_BT_PORT = ":6800";
    public static String H100_IQIY_PORT =  ":46736";
    /**
     * Every code from here to SADP is distinct, so one switch can tell them apart. Most success
     * and fail pairs are consecutive (1000/1001, 2005/2006), but the MQTT pair is 2008 and 217, so
     * a fail code cannot be derived as success plus one.
     */
    public static final int SADP_SEARCH_SUCCESS = 1000;
    public static final int SADP_SEARCH_FAIL = 1001;
    public static final int W100_SADP_SEARCH_SUCCESS = 1256;
    public static final int W100_SADP_SEARCH_FAIL = 1257;
    public static final int ZENVIVIO_SEARCH_SUCCESS = 1496;
    public static final int ZENVIVIO_SEARCH_FAIL = 1497;
    public static final int BASEONE_SEARCH_SUCCESS = 1752;
    public static final int BASEONE_SEARCH_FAIL = 1753;
    public static final int MQTT_SEARCH_SUCCESS = 2008;
    public static final int MQTT_SEARCH_FAIL = 217;
    public static final int HI_SEARCH_SUCCESS = 2005;
    public static final int HI_SEARCH_FAIL = 2006;
    public static final int TUTK_SEARCH_SUCCESS = 2000;
    public static final int TUTK_SEARCH_FAIL = 2001;
    public static final int RECONNECT_SEARCH = 2002;        //重连
    public static final int REMOTE_OPEN = 2003;             //远程开启
    public static final int REMOTE_CLOSE = 2004;          //远程关闭
    public static final int SADP = 992;

    /**
     * Resolved once from the external storage root; for a root of /storage/emulated/0 the value is
     * /storage/emulated/0/familycloud/album_icon_temp.jpg.
     */
    public static final String tempPath = Environment.getExternalStorageDirectory().getPath() + "/familycloud/album_icon_temp.jpg";


    public static final String ZENVIVIO_RECONNECT_SUCCESS = "ZENVIVIO_RECONNECT_SUCCESS";   //ORBWEB连接成功

    /**
     * The cut action is sent as the word move, not cut.
     */
    public static final String COPY_TASK_ACTION = "copy";
    public static final String CUT_TASK_ACTION = "move";
    public static final String CONTACT_BACKUP_TASK_TYPE = "contact";
    public static final String PHOTO_BACKUP_TASK_TYPE = "photo";

    /**
     * SD and PHOTO end with a slash, so a file name is appended directly: PHOTO + a.jpg gives
     * /mnt/sdcard/DCIM/a.jpg.
     */
    public static final String SD = "/mnt/sdcard/";
    public static final String PHOTO = SD + "DCIM/";
    public static final String HOME = "/mnt/";


    // CDN  start
    public static final String MENUSEARCH = HSApplication.Cloud + "menu/search?";
    /**
     * Concatenated once at class initialization, so these keep whatever value HSApplication.Cloud
     * had at that moment; each ends with ? so query parameters can follow directly.
     */
    public static final String DOWNLOADURL = HSApplication.Cloud + "downloadurl/get?";
    public static final String ROOTMENU = HSApplication.Cloud + "rootmenu/info?";
    // CDN  end


    public static String VERSION_H100_Second_IPC = "V1.5.0_Build_180310";
    public static final String VERSION_CODE_1_2 = "V1.2.0";
    public static String H100_AND_H90_VERSION__CODE = "V1.7.0";
    public static final String DVR_AND_MULTI_DIV_VERSION = "V1.7.5_Build_180807";
    public static final String APP_DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.hikistor.histor";

    /**
     * Differs from APP_DOWNLOAD_URL_FROM_SERVER only by its country=abroad query parameter.
     */
    public static final String APP_DOWNLOAD_URL_FROM_SERVER_ABROAD = "https://api.vendor.example/common/app/histor?country=abroad";
    public static final String APP_DOWNLOAD_URL_ENGLISH_IOS_AND_ANDROID = "https://active.clewm.net/DjVqm8?qrurl=qr01.cn%2FDjVqm8&gtype=1&uname=100****0000&key=YOUR_QR_KEY";

    public static final String APP_DOWNLOAD_URL_FROM_SERVER = "https://api.vendor.example/common/app/histor";
    public static final String APP_DOWNLOAD_URL_FROM_FIR = "https://fir.im/AndroidDebug";

    public static final String APP_DOWNLOAD_URL_TEMP = "https://api.vendor.example/common/app/FamilyCloud";

    // beta版的下载地址
    public static final String APP_BETA_DOWNLOAD_URL = "https://www.pgyer.com/familycloud";

    public static final String CDN_PLUGIN_VERSION = "V1.1.0";

    public static final String WECHAT_BACKUP_VERSION = "V1.26.0";    //微信安卓分培版本号
    public static final String WECHAT_BACKUP_HARDWARE_VERSION = "V1.26.0_Build_190822";    //微信安卓支持分培的硬件版本号


    public static final String COPY_AND_MOVE_TIP_VERSION = "V1.25.0";
    public static final String APP_MEMBER_VERSION = "V1.25.0";
    public static final String DLNA_FIRMVER_VERSION = "V1.25.0"; //DLNA投屏最新固件版本
    public static final String CDN_FIRMVER_VERSION =  "V1.23.0";
    public static final String ADD_SORT_VERSION = "V1.25.0";    //热度排序
    public static final String DISK_NICK_NAME_SUPPORT = "V1.21.0_Build_190220";    //硬件支持nickName字段的最小固件版本
    public static final String W100_STANDARD_FIRMWARE_VERSION = "V1.0.5_Build_171001";
    public static final String W100_STANDARD_FIRWARE_VERSIONCODE = "V1.0.5";
    public static final String H100_STANDARD_FIRMWARE_VERSION = "V1.1.0_Build_170913";
    public static final String H100_PLUGIN_STANDARD_FIRMWARE_VERSION = "V1.3.0_Build_171220";
    public static final String ZIP_DECOMPRESS_SUPPORT = "V1.9.0_Build_18011012";
    public static final String DEBUG_FIRMVER_VERSION = "V1.9.0";        //显示升级按钮的debug版本
    public static final String STANDARD_FIRMWARE_VERSION = "V1.0.3";

    public static final String DEVICE_AUTO_RESTART_VERSION__CODE = "V1.4.0";
    public static final String H100_PERMISSION_STANDARD_FIRMWARE_VERSION = "V1.4.0_Build_180114";
    public static final String AUTO_UPDATE_VERSION = "V1.28.0";             //自动更新app
    public static final String APP2_VERSION = "V1.27.0";          //app2.0版本


    public static final String MQTT_SUPPORT = "V1.10.0_Build_181212";
    public static final String MQTT_SPEED_SUPPORT = "V1.20.1_Build_181212";

    public static final String H100_ADD_CONTACT_FIRMWARE_VERSION = "V1.5.3_Build_180521";

    public static final String H100_AND_H90_DEVICES = "V1.7.5";

    // 相册自动备份断续上传
    public static final String ABLUM_BACKUP_CONTINUE = "V1.22.0_Build_190417";
    public static final String STABLE_VERSION = "V1.8.0";



    /**
     * Concatenating the File object with a string uses its path text. This cache folder is the
     * hidden .familycloud, separate from the visible familycloud folder used by every other path
     * here.
     */
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory() + "/.familycloud";

    public static final String ERROR_FILE_PATH = Environment.getExternalStorageDirectory() + "/familycloud/iotc.log";
    /**
     * Log locations follow root/familycloud/Log/kind, and File.separator is / on Android, so for
     * root /storage/emulated/0 this is /storage/emulated/0/familycloud/Log/Crash. CRASH_PATH is
     * final; the paths from ANR_FILE_PATH on are not and can be reassigned.
     */
    public static final String CRASH_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "familycloud" + File.separator + "Log" +
            File.separator + "Crash";
    public static String ANR_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "familycloud" + File.separator + "Log" +
            File.separator + "Anr";
    public static String CONN_ERROR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "familycloud" + File.separator + "Log" +
            File.separator + "ConnError";
    public static String MQTT_ERROR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "familycloud" + File.separator + "Log" +
            File.separator + "MqttError";

    public static String MQTT_SPEED_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "familycloud" + File.separator + "Log" +
            File.separator + "MqttSpeed";

    public static String MQTT_INVALID_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "familycloud" + File.separator + "Log" +
            File.separator + "MqttInvalid";

    public static String MQTT_Capability_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "familycloud" + File.separator + "Log" +
            File.separator + "MqttCapability";

    public static String MQTT_REQUIRE_FAIL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "familycloud" + File.separator + "Log" +
            File.separator + "MqttRequireFail";

    public static String ACTIVE_LOGIN_ERROE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "familycloud" + File.separator + "Log" +
            File.separator + "ActLoginError";
    //测试上传日志
    public static String TEST_UPLOAD_LOG = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "familycloud" + File.separator + "test_upload_log.txt";

    public static String TEST_CONNECT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "familycloud" + File.separator + "Log" +
            File.separator + "TestConnect";
    //orbweb修复路径
    public static String ZENVIVIO_REPAIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "familycloud" + File.separator + "HSDeviceZenvivioRepair";

    /**
     * AD_LOCAL_PATH and MOBILE_DEVICEINFO_LOG_PATH, like the test upload log and repair paths
     * above, sit directly under familycloud rather than in its Log folder.
     */
    public static String AD_LOCAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "familycloud" + File.separator + "Ad";

    public static String MOBILE_DEVICEINFO_LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "familycloud" + File.separator + "mobile_devinfo.log";

    /**
     * Last of the Log subfolders, resolved at class initialization like the others.
     */
    public static String VIDEO_ERROR_LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "familycloud" + File.separator + "Log" +
            File.separator + "VideoError";
}
