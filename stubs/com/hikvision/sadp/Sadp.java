// Stand-in for the Hikvision SADP LAN discovery SDK (com.hikvision.sadp.Sadp): sends its inquiry as JSON over UDP
// to the host(s) and port of the system properties sadp.host (comma-separated) / sadp.port (the device stand-ins, stubs/device, answer).
package com.hikvision.sadp;

import android.util.Log;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class Sadp {
    private static final Sadp instance = new Sadp();
    private volatile DeviceFindCallBack callBack;

    public static Sadp getInstance() {
        return instance;
    }

    /** Keeps the callback that answering devices are reported to. */
    public boolean SADP_Start_V30(DeviceFindCallBack callBack) {
        this.callBack = callBack;
        return true;
    }

    public boolean SADP_Stop() {
        callBack = null;
        return true;
    }

    public boolean SADP_Clearup() {
        return true;
    }

    /** Sends one inquiry and reports each answer on a background thread; 1 when sent, 0 when no host is set. */
    public int SADP_SendInquiry() {
        String host = System.getProperty("sadp.host");
        if (host == null || host.isEmpty()) {
            Log.i("Sadp", "no LAN discovery host set (sadp.host)");
            return 0;
        }
        int port = Integer.getInteger("sadp.port", 37020);
        new Thread(() -> inquire(host, port), "sadp-inquiry").start();
        return 1;
    }

    private void inquire(String host, int port) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(1500);
            byte[] ask = "{\"type\":\"inquiry\"}".getBytes(StandardCharsets.UTF_8);
            for (String each : host.split(",")) { // several devices: each stand-in bound to its own address
                socket.send(new DatagramPacket(ask, ask.length, InetAddress.getByName(each.trim()), port));
            }
            byte[] buf = new byte[2048];
            while (true) {
                DatagramPacket reply = new DatagramPacket(buf, buf.length);
                socket.receive(reply);
                JSONObject json = new JSONObject(new String(buf, 0, reply.getLength(), StandardCharsets.UTF_8));
                DeviceFindCallBack cb = callBack;
                if (cb != null && "device".equals(json.optString("type"))) {
                    cb.fDeviceFindCallBack(toInfo(json));
                }
            }
        } catch (SocketTimeoutException e) {
            Log.i("Sadp", "inquiry finished");
        } catch (Exception e) {
            Log.w("Sadp", "inquiry failed: " + e);
        }
    }

    private static SADP_DEVICE_INFO toInfo(JSONObject json) {
        SADP_DEVICE_INFO info = new SADP_DEVICE_INFO();
        put(info.szSerialNO, json.optString("serial_no"));
        put(info.szIPv4Address, json.optString("ipv4"));
        put(info.szIPv4SubnetMask, json.optString("mask"));
        put(info.szMAC, json.optString("mac"));
        put(info.szDeviceSoftwareVersion, json.optString("software_version"));
        put(info.szDSPVersion, json.optString("dsp_version"));
        put(info.szDevDesc, json.optString("dev_desc"));
        put(info.szOEMinfo, json.optString("oem_info"));
        info.wHttpPort = (short) json.optInt("http_port");
        info.dwPort = json.optInt("https_port");
        info.byActivated = (byte) (json.optInt("activated") == 1 ? 0 : 1); // the SDK: 0 activated, 1 not (SadpInfoBean)
        return info;
    }

    /** A C string: the bytes, NUL-padded, cut to the field's size. */
    private static void put(byte[] field, String value) {
        byte[] b = value.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, field, 0, Math.min(b.length, field.length - 1));
    }
}
