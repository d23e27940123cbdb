/*
 * Holds log file names, activity request codes and the kinds of report the app can produce.
 */
package com.selnelia.histor.constants;

/**
 * 请求code
 */
public class RequestConstans {
    public static final String CHANGE_NETWORK = "ChangeNetwork.log";
    public static final String CONCURRENT = "ConcurrentConnect.log";
    public static final String ONEHOUR = "OneHour.log";
    /**
     * Both request codes are 3001, so a result handler given that code cannot tell which of the
     * two activities returned.
     */
    public static final int REQUEST_ACCOUNT_ACTIVITY = 3001;
    public static final int REQUEST_H100SETTING_ACTIVITY = 3001;
    public static final String RESTART = "Restart.log";
    public static final String TENMINUATES = "TenMinuates.log";


    /**
     * Constant order fixes each ordinal value; adding new kinds at the end keeps the ordinals of
     * existing kinds unchanged.
     */
    public enum ReportType{
        CRASH,//奔溃日志
        ANR,//ANR日志
        FEEDBACK,//反馈
        CONNERROR,//链接错误日志
        MQTT_DISCONN,//MQTT断开日志
        MQTT_ABRES,//MQTT获取的信息(invalid ,Capability ,RequireFail 除外)
        MQTT_SPEED, //MQTT网络测速日志
        MQTT_INVALID, //MQTT-inValid日志
        MQTT_Capability, //MQTT-Capability日志
        MQTT_REQUIRE_FAIL,  //MQTT- require_fail日志
        FEEDBACK_ZIP,
        ZENVIVIO_REPAIR,
        VIDEO_ERROR, // 上传视频错误log
        ACTLOGIN_ERROR // 上传激活码重连错误log
    }
}
