/*
 * Turns a PlatformPayInfo into payment requests. aliPay flattens the fields into a sorted, quoted
 * key=value string joined by "&", with the amount converted from cents and the URL-encoded
 * signature and sign type appended last. wechatPay copies fields one to one into a WeChat PayReq
 * without computing any signature locally.
 */
package com.selnelia.histor.utils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.selnelia.histor.vip.bean.PlatformPayInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PayUtils {
    public static final String Wechat_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
    public static final String Ali_APP_ID = "";



    public static String aliPay(PlatformPayInfo payInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("service", payInfo.getService());
        params.put("partner", payInfo.getPartner());
        params.put("_input_charset", "utf-8");
        params.put("notify_url", payInfo.getNotifyUrl());
        params.put("out_trade_no", payInfo.getPlatformTradeNo());
        params.put("subject", payInfo.getSubject());
        params.put("payment_type", payInfo.getPaymentType());
        params.put("seller_id", payInfo.getSellerId());
        // getTotalAmount is an int of cents, so 1999 becomes "19.99".
        params.put("total_fee", getPayAmount(payInfo.getTotalAmount()));
        params.put("body", payInfo.getBody());
        params.put("it_b_pay", payInfo.getItbpay());
        params.put("return_url", payInfo.getReturnUrl());

        // 订单参数按照"key＝value"的方式使用"&"连接起来
        String orderParam = buildOrderParam(params);
        // 指明签名的字段和签名方式
        String signParam = orderParam
                + buildKeyValue("sign", payInfo.getSign(), true);// 签名
        // orderParam already ends with "&", so the sign pair was appended without one; sign_type
        // needs its own "&" and, unlike the URL-encoded sign, is quoted raw.
        String signParam2 = buildKeyValue("sign_type", payInfo.getSignType(), false);// 签名方式
        signParam += "&";
        signParam += signParam2;
        return signParam;
    }




    private static String getPayAmount(int amount) {
        // Splits cents into whole units and two decimal digits: 1205 gives 12, 0 and 5, hence
        // "12.05"; amount is taken as non-negative cents.
        int integer = amount / 100;
        int m1 = amount / 10 % 10;
        int m2 = amount % 10;
        return integer + "." + m1 + m2;
    }


    /**
     * 构造订单参数
     *
     * @param params
     * @return
     */
    private static String buildOrderParam(Map<String, String> params) {
        new ArrayList<String>(params.keySet());
        Object[] keys2= params.keySet().toArray();

        // String keys sort by UTF-16 code unit, so "_input_charset" comes before every lowercase
        // key, and the order does not depend on HashMap iteration.
        Arrays.sort(keys2);

        StringBuilder orderParam = new StringBuilder();
        for (Object key : keys2) {
            // Every pair, the last one included, is followed by "&".
            orderParam.append(buildKeyValue((String) key, params.get(key), false));
            orderParam.append("&");
        }

        return orderParam.toString();
    }

    /**
     * 构造值对关系，使用"＝"进行连接，不进行编码则添加双引号，使用UTF-8进行转码添加双引号
     *
     * @param key
     * @param value
     * @param isEncode
     * @return
     */
    private static String buildKeyValue(String key, String value,
                                        boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        // A null value appears as null inside the quotes when not encoding.
        if (!isEncode) {
            sb.append("\"");
            sb.append(value);
            sb.append("\"");
        } else {
            try {
                sb.append("\"");
                sb.append(URLEncoder.encode(value, "UTF-8"));
                sb.append("\"");
            } catch (UnsupportedEncodingException e) {
                sb.append("\"");
                sb.append(value);
                sb.append("\"");
            }

        }

        return sb.toString();
    }

    public static PayReq wechatPay(PlatformPayInfo payInfo) {
        // Note the cross-mapping: getSellerId fills appId and getSignType fills packageValue.
        PayReq request = new PayReq();
        //  APPID
        request.appId = payInfo.getSellerId();
        //  MCH_ID 商户号
        request.partnerId = payInfo.getPartner();
        //  PREPAY_ID 支付交易会话ID
        request.prepayId = payInfo.getPlatformTradeNo();
        //  PACKAGE
        request.packageValue = payInfo.getSignType();
        //  NONCE_STR 随机字符串
        request.nonceStr = payInfo.getNoncestr();
        //  TIMESTAMP 时间戳
        request.timeStamp = payInfo.getTimestamp();
        //  SIGN 签名
        request.sign = payInfo.getSign();
        // The request is only built; nothing here sends it or checks that any field is non-null.
        return request;
    }

}
