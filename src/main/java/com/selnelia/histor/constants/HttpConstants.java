/*
 * Shared HTTP and MQTT string constants: a filter key, the IPv4 loopback address and two
 * single-digit MQTT direction codes.
 */
package com.selnelia.histor.constants;

public class HttpConstants {
    public static final String FILTER_MQTT = "filter_mqtt";
    public static final String LOCAL_HOST = "127.0.0.1";

    public static final String MQTT_0 = "0";//发送设备数据
    public static final String MQTT_1 = "1";//请求设备数据
}
