/*
 * Gathers app-wide values: media-type indexes in three numbering schemes, string keys, result and
 * local error codes, disk status strings, device model names, backup states, drawing defaults,
 * message codes and plugin ids. Most are final, but a few public static fields are plain mutable
 * globals shared by the whole process.
 */
package com.selnelia.histor.constants;

public class Constants {
	/**
	 * INX_ values and the _IDX group agree from 0 to 4 (all, picture, video, music, doc), so those
	 * values can cross between the two groups; INX_MAIN, INX_FILE and CUSTOM_IDX have no match.
	 */
	public static final int INX_PIC = 1;
	public static final int INX_VIDEO = 2;
	public static final int INX_MUSIC = 3;
	public static final int INX_DOC = 4;
	public static final int INX_MAIN = 5;
	public static final int INX_FILE = 6;
	public static final int INX_ALL = 0;
	
	public static final int ALL_IDX = 0;
	public static final int IMAGE_IDX = 1;
	public static final int VIDEO_IDX = 2;
    public static final int MUSIC_IDX = 3;
    public static final int DOC_IDX = 4;
    public static final int CUSTOM_IDX = 99;
	public static final String ACTIVE = "active";
	public static final String LOGIN = "login";
	
	/**
	 * Video is "1" here, the same number as TYPE_VIDEO, but 2 in INX_VIDEO and VIDEO_IDX.
	 */
	public static final String IMAGE = "0";
	public static final String VIDEO = "1";

	/**
	 * A third numbering that starts picture at 0 and puts all at 4, so INX_ALL (0) passed where a
	 * TYPE_ value is expected would mean picture.
	 */
	public static final int TYPE_PICTURE = 0;
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_MUSIC = 2;
	public static final int TYPE_DOC = 3;
	public static final int TYPE_ALL = 4;
	
	public static final int REQUEST_ADD_SHARE_MEMBER = 10001;
	public static final int REQUEST_SELECT_ALBUM_ICON = 10002;
	public static final String REQUEST_ALBUM_ID = "album_id";
	public static final String SELECTALBUM = "ablums";
	public static final String REQUEST_USER_NAME = "user_name";

	/**
	 * Not final: it can be assigned from anywhere, starts at 0, and its value lasts only as long
	 * as the process.
	 */
	public static int NEW_FUNTION_VERSION = 0;
	public static final String NEW_VERSION_HAS_USED = "new_version_has_used";

	public static final String FILE_SORT_MODE = "file_sort_mode";

	public static final String MUSIC_FILE_SORT_MODE = "music_file_sort_mode";
	public static final String DOC_FILE_SORT_MODE = "doc_file_sort_mode";

	public static final int NOMAL_SORT_MODE = 3;

	public static final int QUERY_FAIL_BY_PAGE = 444;
	public static final int CROP_CODE = 102;

	public static final int RETRY = -10;
	public static final int SUCCESS = 200;
	/**
	 * Same value as CodeConstants.CODE_N1004.
	 */
	public static final int TOKEN_INVALID = -1004;

	public static final int HEART_BEAT_ID = 1;
	public static final int CONNECT_ID = 2;

	//本地错误码
	public static final int STORAGE_SPACE_NOT_AVAILABLE = -2040;
	/**
	 * Same value as CodeConstants.CODE_2009.
	 */
	public static final int FILE_NOT_EXIST = -2009;
    public static final int DISK_NOT_EXIST = -5201;
    public static final int DISK_FORMATTING = -5202;
    public static final int DISK_NOT_RECOGNIZE = -5203;

	/**
	 * These are not final and mix words with digit strings, so status checks must use equals on
	 * the text.
	 */
	public static String DISK_STATUS_ERROR = "error";
	public static String DISK_STATUS_FORMATING = "6";
	public static String DISK_STATUS_MOUNTED = "mounted";
	public static String DISK_STATUS_ONLY_READ = "7";
	public static String DISK_STATUS_UMOUNTED = "umounted";
	public static String DISK_STATUS_UMOUNTING = "umounting";
	public static String DISK_STATUS_UMUOUNT = "umount";
	public static String DISK_STATUS_USING = "5";

	public static final String W100 = "W100";
	public static final String H100 = "H100";
	public static final String H101 = "H101";
	public static final String H90 = "H90";

	public static final String OPEN_BASEONE_SERVER = "open_baseone_server";
	public static final String OPEN_MQTT_SERVER = "open_mqtt_server";
	public static final String REFRESH_H100_BACKUP_STATE = "refresh_h100_Backup_State";
	public static final String REFRESH_H100_BACKUP_WECHAT_STATE = "refresh_h100_Backup_WeChat_State";
	public static final String REFRESH_H100_RUNNING_STATE = "refresh_h100_running_state";
	public static final String REFRESH_H100_USER_PAUSE_STATE = "refresh_h100_user_pause_state";
	public static final String REFRESH_H100_PAUSE_STATE = "refresh_h100_pause_state";

	public static final String UDISK = "UDISK";

	//自动备份
	public static final int AUTO_BACKUP_ING = 0;//正在备份
	/**
	 * The backup states run without gaps from 0 above to 11 below, and each has its own value.
	 */
	public static final int AUTO_BACKUP_CANCLE = 1;//用户手动停止
	public static final int AUTO_BACKUP_PAUSE = 2;//用户手动暂停
	public static final int AUTO_BACKUP_WAITING = 3;//等待中...
	public static final int AUTO_BACKUP_DONE = 4;//备份完成
	public static final int AUTO_BACKUP_RROR = 5;//备份错误
	public static final int AUTO_BACKUP_USER_PAUSE = 6;//用户主动暂停
	public static final int AUTO_BACKUP_NETWORK_ERROR = 7;//无网络
	public static final int AUTO_BACKUP_CHANGE_NETWORK = 8;//网络切换
	public static final int AUTO_BACKUP_H100_OFFLINE = 9;//自动备份 h100 离线
	public static final int AUTO_CHECK_DATA_ERROR = 10;//自动备份collection数据异常
	public static final int AUTO_BACKUP_ONLY_SADP = 11;//仅加入sadp网络

	public static final int DEFAULT_START_ANGLE = 270;
	public static final int DEFAULT_SWEEP_ANGLE = 360;

	/**
	 * DEFAULT_VALUE of 50 is half of this maximum.
	 */
	public static final int DEFAULT_MAX_VALUE = 100;
	public static final int DEFAULT_VALUE = 50;

	public static final int DEFAULT_SIZE = 150;
	public static final int DEFAULT_ARC_WIDTH = 15;

	public static final int DEFAULT_VALUE_SIZE = 15;
	public static final int DEFAULT_HINT_SIZE = 15;
	public static final int DEFAULT_UNIT_SIZE = 30;
	public static final int DEFAULT_WAVE_HEIGHT = 40;

	public static final int DEFAULT_ANIM_TIME = 1000;
	/**
	 * The int message codes here and below all differ from one another, so a single switch can
	 * tell each of them apart.
	 */
	public static final int QUERY_PHOTO_FINISH = 7340032;
	public static final int FIRST_RECEIVE_PAGE_DATA_CODE = 3003;
	public static final int RECEIVED_PAGE_DATA_CODE = 3004;
	public static final boolean ANTI_ALIAS = true;
	public static final int REFRESH_H100_RUNNING_VIEW = 8388611;
	public static final int REFRESH_H100_PAUSE_VIEW = 134217730;
	public static final int REFRESH_BACKUP_FILE_NUMBER = 134217733;
	public static final int REFRESH_BACKUP_FILE_PROGRESS = 134217734;
	public static final int REFRESH_BACKUP_FILE_NETSPEED = 134217735;


	/**
	 * REFRESH_ names appear twice: the ints here are message codes, while the REFRESH_ strings
	 * above are separate text keys.
	 */
	public static final int REFRESH_H100_USER_PAUSE_VIEW = 8388612;

	public static final int REFRESH_BACKUP_DATA = 8388608;
	public static final int REFRESH_H100_VIEW = 134217729;
	public static final int QUERY_FAIL_OUTSTORAGE = 1192977;
	public static final int CREATE_FOLDER = 3145728;
	public static final int DOWNLOADDOC = 22222;

	public static final int DOC_DOWNLOAD_FINSHED = 134217728;

	public static final String BACKUP_INFORM_LOG = "2140";//baseone
	public static final String BACKUP_WECHAT_INFORM_LOG = "2143";//baseone
	public static final String PLUGIN_TYPE_SYSTEM = "system";
	/**
	 * These upgrade states overlap the plugin ids below by number (3 is both
	 * PLUGIN_XUNLEI_AVAILABLE and PLUGIN_BT_DOWNLOAD_ID), so which group a value belongs to
	 * depends on where it came from.
	 */
	public final static int PLUGIN_NO_UPGRADE = 0;
	public final static int PLUGIN_HAS_UPGRADE = 1;
	public final static int PLUGIN_CDN_UPGRADE = 2;
	public final static int PLUGIN_XUNLEI_AVAILABLE = 3;
	public final static int PLUGIN_IQIYI_ID =1;
	public final static int PLUGIN_IPC_ID =2;
	public final static int PLUGIN_BT_DOWNLOAD_ID =3;
	public final static int PLUGIN_BABYALBUM_ID =4;
	public final static int PLUGIN_CLOUDMOVE_ID =5;
	/**
	 * The ids skip 6 and then jump to 21 and 23.
	 */
	public final static int PLUGIN_BAIDUPAN_ID = 7;
	public final static int PLUGIN_CONTACT_SYNC_ID = 8;
    public final static int PLUGIN_MOVIETHUMB_ID = 21;//movie_thumb
	public final static int PLUGIN_XUNLEI_ID = 23;
	/**
	 * A mutable global flag that stays false until some code sets it.
	 */
	public static boolean isXunleiAvailable = false;
    public static final String ADMIN = "admin";
    public static final String OPEN_USER_SUREY = "open_user_suery";

    /**
     * A non-final long that starts at 0 and can be assigned from anywhere in the process.
     */
    public static long OPEN_USER_VERSION = 0;
}
