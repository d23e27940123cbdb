// Stand-in for the TUTK P2P SDK (com.tutk.IOTC.IOTCAPIs): the P2P servers can't be reached, so sessions fail with TUTK's codes.
package com.tutk.IOTC;

public class IOTCAPIs {
    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_NETWORK_UNREACHABLE = -41;

    public static int IOTC_Initialize2(int udpPort) {
        return IOTC_ER_NoERROR;
    }

    public static int IOTC_DeInitialize() {
        return IOTC_ER_NoERROR;
    }

    public static void IOTC_Setup_Session_Alive_Timeout(int timeout) {
    }

    public static void IOTC_Set_Log_Path(String path, int maxSize) {
    }

    public static int IOTC_Get_SessionID() {
        return 0;
    }

    /**
     * Always returns IOTC_ER_NETWORK_UNREACHABLE and contacts no one. The real SDK tries to reach
     * the device by its UID.
     */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        return IOTC_ER_NETWORK_UNREACHABLE;
    }

    public static void IOTC_Connect_Stop() {
    }

    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        return IOTC_ER_INVALID_SID;
    }

    public static int IOTC_Get_Nat_Type() {
        return 0;
    }
}
