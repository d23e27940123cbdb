// Stand-in for the Hikvision SADP LAN discovery SDK (com.hikvision.sadp.SADP_DEVICE_INFO): one answering device, C strings as bytes.
package com.hikvision.sadp;

public class SADP_DEVICE_INFO {
    public byte[] szSerialNO = new byte[48];
    public byte[] szMAC = new byte[20];
    public byte[] szIPv4Address = new byte[16];
    public byte[] szIPv4SubnetMask = new byte[16];
    public int dwPort;
    public byte[] szDeviceSoftwareVersion = new byte[48];
    public byte[] szDSPVersion = new byte[48];
    public byte[] szDevDesc = new byte[24];
    public byte[] szOEMinfo = new byte[24];
    public short wHttpPort;
    public byte byActivated;
}
