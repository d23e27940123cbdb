/*
 * Collects result codes of two kinds: ints compared with ==, and strings such as "-1004" compared
 * with equals. A code must therefore be checked in the type it is declared with.
 */
package com.selnelia.histor.constants;

/**
 * 错误码明细类
 */
public class CodeConstants {
    /**
     * Plain 0 and 1, kept apart from the 1000-range layer codes below.
     */
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;

    /**
     * 协议层  请求封装错误
     */
    public static final int REQUEST_ERROR = 1000;
    /**
     * 第三方错误
     */
    public static final int THIRD_ERROR = 1002;
    /**
     * 业务层错误
     */
    public static final int LOGIC_ERROR = 1001;
    /**
     * 系统错误
     */
    public static final int SYSTEM_ERROR = 1003;

    /**
     * Same values as LOGIC_ERROR and THIRD_ERROR above, so either name matches the same code.
     */
    public static final int CODE_1001 = 1001;
    public static final int CODE_1002 = 1002;
    /**
     * The string names drop the minus sign but the values keep it. This one matches the int
     * CODE_N1004 in text only, so a string code has to be parsed before it is compared with the
     * int.
     */
    public static final String CODE_1004 = "-1004";
    public static final String CODE_1113 = "-1113";//签名对比失败
    public static final String CODE_1114 = "-1114";//本地签名过程错误
    public static final String CODE_1115 = "-1115";
    public static final String CODE_1116 = "-1116";
    public static final String CODE_1117 = "-1117";//路径错误
    public static final String CODE_1141 = "-1141";//ptp备份
    public static final String CODE_1142 = "-1142";//auto uuid 不匹配
    /**
     * Unlike its string neighbours, this one is an int.
     */
    public static final int CODE_1118 = -1118;
    public static final String CODE_1100 = "-1100";
    public static final int CODE_N1 = -1;
    public static final int CODE_N1004 = -1004;
    /**
     * Named without an N despite being negative; it has the same value as
     * Constants.FILE_NOT_EXIST.
     */
    public static final int CODE_2009 = -2009;
    public static final int CODE_2025 = -2025;
    public static final int CODE_N1111100 = -1111100;
    public static final int CODE_N2029 = -2029;
    public static final int CODE_N2041 = -2041;
    public static final String CODE_604 = "604";

    public static final int CODE_N2100 = -2100;
    public static final int CODE_N2157 = -2157;

    public static final int CODE_N2101 = -2101;

    public static final int CODE_N2104 = -2104;
    public static final int CODE_N2004 = -2004;
    public static final int CODE_2053 = -2053;
    public static final int CODE_2054 = -2054;
    public static final int CODE_2055 = -2055;
    public static final int CODE_2056 = -2056;
    public static final int CODE_2057 = -2057;
    public static final int CODE_2058 = -2058;
    //直接挂载操作
    public static final int CODE_N2151 = -2151;//登录百度云
    public static final int CODE_N2152 = -2152;//获取百度云空间
    public static final int CODE_N2153 = -2153;//初始化百度云
    public static final int CODE_N2154 = -2154;//建立百度云目录
    public static final int CODE_N2155 = -2155;//判断上传文件系存在
    public static final int CODE_N2156 = -2156;
    public static final int CODE_5018 = -5018;//名称过长
}
