/*
 * Groups the VIP flow's shared values: payment platform ids, server result codes compared with a
 * response's code, numeric ids for payment steps, and string events sent through EventBus. Values
 * repeat across groups, such as 1 for Alipay and for querying a result, so compare each only
 * within its group.
 */
package com.selnelia.histor.vip;

public class VipConstants {
    public final static int WechatPay = 2; // 微信支付
    public final static int AliPay = 1; // 支付宝支付
    public static final int PARAMS_ERR = 401; // 参数错误
    public static final int TOKEN_INVALID = 300; // session无效
    public static final int ACCESS_TOKEN_ERR = 403; // 没有权限
    public static final int NOT_EXIST = 404; // 操作的资源不存在
    public static final int CARD_UN_SUPPORT = 409; // 不支持的卡
    public final static int SUC = 200;
    public static final int QUERY_PAY_RESULT = 1; // 查询支付结果
    public static final int ALI_PAY_RETURN = 0; // 支付宝支付返回结果
    public static final int START_WECHAT_PAY = 2; // 开始微信支付

    public static final String NORMAL_REFRESH = "normal_refresh";
    public static final String GET_FOR_FREE = "get_for_free";
    public static final String GET_FROM_REDEEM = "get_from_redeem";
    public static final String USER_CANCEL_PAY = "user_cancel_pay";
    public static final String PAY_ERR = "pay_err";
    public static final String PAY_SUC = "pay_suc";
    public static final String PAY_SUC_LOAD_START = "pay_suc_load_start";
    public static final String VIP_INFO_LOAD_FAILED = "vip_info_load_failed"; // VIP信息获取失败
}
