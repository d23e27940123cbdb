/*
 * Holds string constants grouped by the name prefixes UMKey_, UMVal_ or UMValue_, and UMId_ or
 * UMID_. The class has no methods and no state beyond these fields. Every field is a public static
 * final String set from a literal, so it is a compile-time constant that Java copies into each
 * class that reads it. A changed value takes effect in those classes only after they are
 * recompiled as well.
 */
package com.selnelia.histor.constants;

/**
 * No constructor or instance member is declared, so Java supplies the default public constructor;
 * all use goes through the static fields.
 */
public class UmAppConstants {

    /**
     * The UMKey_ strings in this block are all distinct from one another, but they mix styles:
     * some are snake_case like file_type, others camelCase like connectType. Any exact comparison
     * has to use the same spelling and case.
     */
    public static final String UMKey_file_type = "file_type";
    public static final String UMKey_error = "error";
    public static final String UMKey_connectType = "connectType";
    public static final String UMKey_networkingType = "networkingType";
    public static final String UMKey_view = "view";
    public static final String UMKey_event = "event";
    public static final String UMKey_event_type = "event_type";
    public static final String UMKey_plugType = "plug_type";
    public static final String UMKey_navigation_type = "navigation_type";
    public static final String UMKey_mine_type = "mine_type";
    public static final String UMKey_operationType = "operationType";
    public static final String UMKey_videoScreen_touch = "dateSingle";
    public static final String UMKey_position = "position";
    public static final String UMKey_from = "from";
    public static final String UMKey_to = "to";
    public static final String UMKey_language = "language";
    public static final String UMKey_sortType = "sortType";
    public static final String UMKey_cataType = "cata_type";
    public static final String UMKey_album_action = "album_action";


    /**
     * From here on, many values repeat under other names. For example, delete is held by both
     * UMVal_delete and UMId_delete, so a receiver comparing only the text cannot tell which
     * constant produced it.
     */
    public static final String UMVal_restore = "restore";//还原
    public static final String UMVal_create = "create";//创建
    public static final String UMVal_delete = "delete";//删除
    public static final String UMVal_upload = "upload";//上传
    public static final String UMVal_close = "close";//关闭
    public static final String UMVal_open = "open";//开启
    public static final String UMVal_backup = "backup";//备份
    public static final String UMVal_recheck = "recheck";//二次密码
    public static final String UMVal_create_folder = "create_folder";//创建文件夹
    public static final String UMVal_diskManager = "disk_manager";//硬盘管理
    public static final String UMVal_time = "time";//时间
    public static final String UMVal_name = "name";//名称
    /**
     * sort_time and sort_name differ from UMVal_time and UMVal_name by their sort_ prefix, so a
     * string comparison treats the two pairs as separate values.
     */
    public static final String UMVal_sort_time = "sort_time";//排序时间
    public static final String UMVal_sort_name = "sort_name";//排序名称
    public static final String UMVal_cloudmoving = "cloudmoving";//从其他目录迁移本地文件到硬盘
    public static final String UMVal_musicEnter = "musicEnter";//音乐入口
    public static final String UMVal_offlineSpace = "offline_space";//离线空间
    public static final String UMVal_baidu = "baidu";//百度网盘
    public static final String UMVal_contactSync = "contactsSync";//同步通讯录和详情
    public static final String UMVal_selectDevice = "select_device";//切换
    public static final String UMVal_deviceIcon = "deviceIcon";//选择设备图标
    public static final String UMVal_disk_list = "disk_list";//硬盘列表
    public static final String UMVal_configMenu = "config_menu";//配置菜单
    public static final String UMVal_pluginAdd = "plugin_add";//插件
    public static final String UMVal_iqiyi = "iqiyi";//爱奇艺
    public static final String UMVal_ipc = "ipc";//ipc监控
    public static final String UMVal_shortcut = "shortcut";//主页签-快捷方式
    public static final String UMVal_shortcut_edit = "shortcut_edit";//快捷方式编辑
    public static final String UMVal_taskManager = "task_manager";//任务管理
    public static final String UMVal_main = "main";//首页
    public static final String UMVal_search = "search";//搜索
    public static final String UMVal_edit = "edit";//编辑
    public static final String UMVal_smartlife_more = "smartlife_more";//生活+更多
    public static final String UMVal_month = "month";//月
    public static final String UMVal_year = "year";//年
    public static final String UMVal_device_add = "device_add";//硬盘添加
    public static final String UMVal_device_change = "device_change";//切换设备
    public static final String UMVal_event_more = "event_more";//more事件
    public static final String UMVal_event_share = "event_share";//分享
    public static final String UMVal_event_download = "event_download";//下载
    public static final String UMVal_event_copy = "event_copy";//复制
    public static final String UMVal_event_move = "event_move";//移动
    /**
     * event_delete is a different string from UMVal_delete's delete. The event_ constants in this
     * class do not collide with their plain counterparts under equals.
     */
    public static final String UMVal_event_delete = "event_delete";//删除
    public static final String UMVal_event_finish = "event_finish";//完成
    public static final String UMVal_event_latest_video = "latest_video";//最新视频
    public static final String UMVal_video = "video";//视频
    public static final String UMVal_doc = "doc";//文档
    public static final String UMVal_music = "music";//音乐
    public static final String UMVal_album = "album";//相册
    public static final String UMVal_babyAlbum = "baby_album";//宝宝相册
    public static final String UMVal_allFile = "all_file";//全部文件
    public static final String UMVal_offlineDownload = "offline_download";//离线下载
    public static final String UMVal_event_rename = "event_rename";//重命名
    public static final String UMVal_event_collect = "event_collect";//收藏
    public static final String UMVal_event_clear = "event_clear";//清空
    public static final String UMVal_event_upload = "event_upload";//上传
    public static final String UMVal_event_recover = "event_recover";//回收站还原
    /**
     * Holds download, the same text as UMValue_download and UMId_download. Wherever only the
     * string is compared, as in equals or a switch on strings, the three are interchangeable.
     */
    public static final String UMVal_mine_download = "download";
    public static final String UMVal_event_file_more = "file_more";
    public static final String UMVal_event_filter_click = "filter_click";
    public static final String UMVal_event_filter_year = "filter_year";
    public static final String UMVal_event_filter_month = "filter_month";
    /**
     * These use the longer UMValue_ prefix, but download, upload and task_manager repeat
     * UMVal_mine_download, UMVal_upload and UMVal_taskManager exactly. Only upload_to_baidu is new
     * text.
     */
    public static final String UMValue_download = "download";
    public static final String UMValue_upload = "upload";
    public static final String UMValue_task_manager = "task_manager";
    public static final String UMValue_upload_to_baidu = "upload_to_baidu";
    public static final String UMVal_event_look_original = "event_look_original";//查看原图
    public static final String UMVal_cdn_setting = "cdn_setting";
    public static final String UMVal_cdn_set_space = "cdn_set_space";
    public static final String UMVal_cdn_mainview = "cdn_mainview";
    public static final String UMVal_cdn_tip_view = "cdn_tip_view";
    public static final String UMVal_event_create_shortcut = "create_shortcut";
    public static final String UMVal_event_create_finish = "event_create_finish";
    public static final String UMVal_mine_device_manager = "device_manager";
    public static final String UMVal_share_space_user_manager = "share_space_user_manager";
    public static final String UMVal_mine_help = "help";
    public static final String UMVal_mine_user_manager = "user_manager";
    public static final String UMVal_mine_user_manager_create_user = "user_manage_create_user";//用户管理-创建用户
    public static final String UMVal_mine_app_lock = "app_lock";
    public static final String UMVal_mine_back_up_manager = "back_up_manager";
    public static final String UMVal_mine_custom_service = "custom_service";
    public static final String UMVal_mine_feed_back = "feed_back";
    public static final String UMVal_mine_file_check = "file_check";
    public static final String UMVal_mine_share_device = "share_device";
    public static final String UMVal_mine_user_survey = "user_survey";
    /**
     * These four values, like the membership and redeem ones further down, are Chinese phrases
     * whose parts are joined by hyphens, not snake_case identifiers. The phrase itself is the
     * constant, so editing any character, including a hyphen, changes the string.
     */
    public static final String UMVal_dialog_free_close = "首页-弹窗-免费领取-关闭";
    public static final String UMVal_dialog_free = "首页-弹窗-免费领取";
    public static final String UMVal_dialog_one_yuan_close = "首页-弹窗-一元购-关闭";
    public static final String UMVal_dialog_one_yuan = "首页-弹窗-一元购";

    //连接和组网类型
    public static final String UMVal_Cable = "Cable";
    /**
     * With UMVal_Cable above, these nine strings keep mixed case such as WiFi and TutkP2P.
     * String.equals is case-sensitive, so a value spelled wifi would not match UMVal_WiFi.
     */
    public static final String UMVal_LAN = "LAN";
    public static final String UMVal_WiFi = "WiFi";
    public static final String UMVal_ZenvivioLan = "ZenvivioLan";
    public static final String UMVal_ZenvivioRelay = "ZenvivioRelay";
    public static final String UMVal_ZenvivioTCP = "ZenvivioTCP";
    public static final String UMVal_ZenvivioUDP = "ZenvivioUDP";
    public static final String UMVal_TutkP2P = "TutkP2P";
    public static final String UMVal_TutkRelay = "TutkRelay";

    //语言
    public static final String UMVal_ChineseSimplifid = "ChineseSimplifid";
    /**
     * The language strings are single capitalised words joined without separators, unlike the
     * snake_case values elsewhere in the class.
     */
    public static final String UMVal_ChineseTraditional = "ChineseTraditional";
    public static final String UMVal_English = "English";

    /**
     * Several UMId_ strings repeat UMVal_ ones exactly, among them upload, download, delete,
     * search and task_manager, so the text alone does not show which group a value came from.
     */
    public static final String UMId_upload = "upload";
    public static final String UMId_backup_file = "backup_file";
    public static final String UMId_backup_SD = "backup_SD";
    public static final String UMId_backup_UPan = "backup_UPan";
    public static final String UMId_backup_Cellullartraffic = "backup_Cellulartraffic";
    public static final String UMId_download = "download";
    public static final String UMId_copy= "copy";
    public static final String UMId_move = "move";
    public static final String UMId_delete = "delete";
    public static final String UMId_createUserNumber = "create_user_number";
    public static final String UMId_pluginMore = "plugin_more";
    /**
     * plugin_cloud_move is distinct from UMVal_cloudmoving's cloudmoving, so the two do not
     * compare equal even though both contain cloud and mov.
     */
    public static final String UMId_pluginCloudMove = "plugin_cloud_move";
    public static final String UMId_search= "search";
    public static final String UMId_sort= "sort";
    public static final String UMId_taskManager = "task_manager";
    public static final String UMId_share = "share";
    public static final String UMId_collect = "collect";
    public static final String UMId_musicPlay = "music_play";
    public static final String UMId_videoPlay = "video_play";
    public static final String UMId_detailInfo = "detail_info";
    public static final String UMId_rename = "rename";
    public static final String UMId_baidu_cdn_view = "baidu_cdn_view";//cdn视图
    public static final String UMId_look_photo_original = "lookPhoto_original";
    public static final String UMId_look_photo_big = "lookPhoto_big";

    /**
     * The plug_ ids below share their first word with UMKey_plugType's value plug_type, while
     * plugin_iqiyi, like plugin_more above, uses the longer plugin_ form. A comparison on either
     * prefix would therefore miss the other set.
     */
    public static final String UMId_pluginIqiyi = "plugin_iqiyi";
    public static final String UMId_phoneInfo = "phoneInfo";
    public static final String UMId_plugUpdate = "plug_update";
    public static final String UMId_plugRemove = "plug_remove";
    public static final String UMId_plugAdd = "plug_add";
    public static final String UMId_plugOpen = "plug_open";

    /**
     * UMID_, with upper-case ID, is a second spelling of the UMId_ prefix. Java names are
     * case-sensitive, so UMID_x and UMId_x would be two separate fields.
     */
    public static final String UMID_buy_suc_event = "buySuc";//购买成功事件
    public static final String UMID_vip_event = "vip";//会员事件
    public static final String UMID_redeem_event = "redeem";//兑换码
    /**
     * The strings from here to UMVal_mine_vip are Chinese phrases. Eight of them share the prefix
     * 会员-, two start with 兑换成功-, two with 兑换会员-, and the last with 我的-.
     */
    public static final String UMVal_buy_event_back = "兑换成功-返回";
    public static final String UMVal_buy_event_sure = "兑换成功-确定";
    public static final String UMVal_redeem_event_do = "兑换会员-立即兑换";
    public static final String UMVal_redeem_event_back = "兑换会员-返回";
    public static final String UMVal_vip_event_ali = "会员-支付宝支付";
    public static final String UMVal_vip_event_wechat = "会员-微信支付";
    public static final String UMVal_vip_event_buy = "会员-购买";
    public static final String UMVal_vip_event_cancel_pay = "会员-取消支付";
    public static final String UMVal_vip_event_redeem = "会员-兑换码";
    public static final String UMVal_vip_event_agreement = "会员-服务协议";
    public static final String UMVal_vip_event_back = "会员-返回";
    public static final String UMVal_vip_get_for_free = "会员-免费领取";
    public static final String UMVal_mine_vip = "我的-我的会员";

    /**
     * UMVal_mine_clear_cache and UMId_clearCache both hold clear_cache. Changing one of them means
     * the two no longer compare equal.
     */
    public static final String UMVal_mine_clear_cache = "clear_cache";
    public static final String UMId_clearCache = "clear_cache";

    public static final String UMId_mainviewClick = "main_view_click";//首页的事件
    public static final String UMId_crumbs_navi_touch = "crumbs_navi_touch";//方向面包屑导航
    /**
     * The h90 and h100 ids differ only in that leading part, for example h90_connectType versus
     * h100_connectType. The rest repeats the UMKey_connectType and UMKey_networkingType strings
     * word for word.
     */
    public static final String UMId_h90ConnectType = "h90_connectType";//h90连接类型
    public static final String UMId_h90NetworkingType = "h90_networkingType";//h90组网类型
    public static final String UMId_h100ConnectType = "h100_connectType";//硬狗连接类型
    public static final String UMId_h100NetworkingType = "h100_networkingType";//硬狗组网类型
    public static final String UMId_h100ApiLog = "h100_api_log";//硬狗API日志
    public static final String UMId_share_device_qrcode = "shareDeviceQRCode";//共享硬盘生成二维码
    public static final String UMId_help = "help";//帮助
    public static final String UMId_safeWithdrawing = "safe_withdrawing";//安全退硬盘
    public static final String UMId_admin_change_password = "admin_changePassWord";//更改admin密码

    public static final String UMId_pluginBabyAlbum = "plugin_baby_album";  //wingoo宝宝相册的更多
    /**
     * Same text, album_action, as UMKey_album_action near the top of the class, so a key and an id
     * here are equal as strings.
     */
    public static final String UMId_album_action = "album_action";  //相册操作
    public static final String UMId_addToAlbum = "add_to_album";  //添加到相册
    public static final String UMId_addToBabyAlbum = "add_to_babyAlbum";  //添加到宝宝相册

    public static final String UMId_pluginOfflineDownload = "plugin_offline_download";//离线下载
    public static final String UMId_doubleBackup = "doubleBackup";//一键双备份监听

    public static final String UMId_videoScreen_touch = "videoScreen_touch";//video播放器的主页面触摸事件
    public static final String UMId_videoPlay_soon = "video_play_soon";
    public static final String UMID_video_play_next = "videoPlay_next";//视频播放下一个
    public static final String UMID_video_play_pre = "videoPlay_pre";//视频播放上一个

    public static final String UMID_share_space = "share_space";//共享空间的事件

    /**
     * plugin_baidu is the stem of the three ids below, which append _install, _open and _upload.
     * Their comments describe them as counts.
     */
    public static final String UMId_baidu = "plugin_baidu";//百度网盘插件

    public static final String UMId_plugin_baidu_install = "plugin_baidu_install";//百度网盘上传到硬盘，没安装百度网盘APP的次数

    public static final String UMId_plugin_baidu_open = "plugin_baidu_open";//百度网盘上传到硬盘，打开百度网盘APP的次数

    public static final String UMId_plugin_baidu_upload = "plugin_baidu_upload";//百度网盘上传到硬盘，上传到硬盘的次数


    /**
     * navigationClick and mineClick are camelCase, while the three UMVal_navigation_ values below
     * are snake_case with a navigation_ prefix. That prefix keeps navigation_doc distinct from
     * UMVal_doc's doc.
     */
    public static final String UMID_navigaton_click = "navigationClick";//导航的界面事件
    public static final String UMID_mine_click = "mineClick";//我的界面事件
    public static final String UMVal_navigation_index = "navigation_index";
    public static final String UMVal_navigation_doc = "navigation_doc";
    public static final String UMVal_navigation_mine = "navigation_mine";

    /**
     * These UMID_ values are camelCase words ending in Event or Click, except Recycle below, which
     * starts with a capital letter and has no suffix.
     */
    public static final String UMID_file_Event = "fileEvent";//文件界面事件
    public static final String UMID_Music_Event = "musicEvent";//音乐界面事件
    public static final String UMID_Picture_Event = "pictureEvent";//图片界面事件
    public static final String UMID_Video_Event = "videoEvent";//视频界面事件
    public static final String UMID_Doc_Event = "docEvent";//文档界面事件
    public static final String UMID_file_click = "fileClick";//导航文档点击

    public static final String UMID_Recycle_Event = "Recycle";//回收站事件
}
