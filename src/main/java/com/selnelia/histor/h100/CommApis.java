/*
 * Wraps the IOTC library for one device connection. initIOTC sets the library up, start records a
 * UID and connects, and stopSess raises the stop flags and halts connecting. The initialization
 * result and session ID are static, so every instance shares them, and getInfo reports the mode of
 * whichever session ID was stored last.
 */
package com.selnelia.histor.h100;

import android.os.Environment;

import com.socks.library.KLog;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;
import com.selnelia.histor.constants.RequestConstans;
import com.selnelia.histor.utils.FileUtil;
import com.selnelia.histor.utils.UmAppUtil;

/**
 * TUTK相关类
 */
public class CommApis extends IOTCAPIs {

	private final static int COMMAPIS_STOPPED = -1001;
	public static int natType = -1;
    private  String m_strUID;

	private static int nSID = -1;

    private St_SInfo m_stSInfo = new St_SInfo();

	private boolean m_bStoped = true;
	private boolean m_bStopedSearch = true;
	private boolean mbStopedSure = true;
	private int nFristGet = 0;

	/**
	 * -13 marks not initialized. Only a result of 0 counts as ready, so a failed initialization is
	 * retried on the next initIOTC call.
	 */
	private static int ms_nIOTCInit = -13;

	public int initIOTC() {
		String strSDPath;
		if (ms_nIOTCInit != 0) {
			strSDPath = Environment.getExternalStorageDirectory() + "/familycloud/iotc.log";
			ms_nIOTCInit = IOTC_Initialize2(0);
			IOTC_Setup_Session_Alive_Timeout(60);
			IOTC_Set_Log_Path(strSDPath, 0);
		}
		return ms_nIOTCInit;
	}

	public void unInitIOTC() {
		if (ms_nIOTCInit == 0) {
			IOTC_DeInitialize();
			nFristGet = 0;
			ms_nIOTCInit = -13;
		}
	}

	public void stopSess() {
        mbStopedSure = true;
        m_bStoped = true;
        m_bStopedSearch = true;

	
		IOTC_Connect_Stop();

	
	}
	public  void start(String uid, boolean bIsAsyn) {
		this.m_strUID = uid;
		this.m_bStoped = false;
		this.mbStopedSure = false;
		this.m_bStopedSearch = false;

		// Overwrites the static session ID with the connect result. It becomes -1001 when stopSess
		// ran before the connect returned.
		nSID = clientConnectDev();
	}
	public int  getInfo(){
		St_SInfo info = new St_SInfo();
		IOTC_Session_Check(nSID, info);
		return info.Mode;
	}


	public int clientConnectDev() {
		int nRet = -1;

		// nFristGet is only ever set to 0, so every call requests a session ID and attempts a
		// connect.
		if (nFristGet == 0) {
			nSID = IOTC_Get_SessionID();
			String str;
			if (0 > nSID) {
				str = "IOTC_Get_SessionID(.)=" + nSID;
			}
			nRet = IOTC_Connect_ByUID_Parallel(m_strUID, nSID);
		}

		String strInfo = "IOTC_Connect_ByUID_Parallel(.)=" + nRet;
		if (0 > nRet) {
			FileUtil.MqttError2File(null,nRet, RequestConstans.ReportType.MQTT_DISCONN,"tutk","connectFail");
		} else {
			IOTC_Session_Check(nSID, m_stSInfo);
			// Mode 0 is reported as P2P and any other mode as relay. The NAT type is also kept in
			// the static natType.
			strInfo = "  " + (m_stSInfo.Mode == 0 ? "P2P" : "Relay")
					+ ", NAT=type" + IOTC_Get_Nat_Type();
			if (m_stSInfo.Mode == 0) {
				UmAppUtil.onEventHConnType("TutkP2P");
			} else {
				UmAppUtil.onEventHConnType("TutkRelay");
			}
			natType= IOTC_Get_Nat_Type();
			FileUtil.MqttError2File(null,nRet, RequestConstans.ReportType.MQTT_DISCONN,"tutk","connectSuccess");
		}
		KLog.e("p2pdebug",strInfo);
		// A stop requested while connecting overrides any result with COMMAPIS_STOPPED.
		if (m_bStoped) {
			nRet = COMMAPIS_STOPPED;
		}
		return nRet;
	}



}
