/*
 * Holds an error code and its message. getErrorObject sets both fields on this same instance and
 * returns it. It uses the caller's message when one is given, otherwise a fixed description for
 * known codes.
 */
package com.zenvivio.m2m;

public class ErrorObject {

	public int error_code = 0;
	public String errorMessage = null;

	/**
	 * Codes not listed fall back to "Error : " plus the number, for example 42 gives "Error : 42".
	 */
	private String describeErrorCode(int error_code){
		if (error_code == 1001) {
			return "CONN_SERVER_POST_UNKNOWDATA";
		}else if(error_code == 1002){
			return "CONN_SERVER_UNKNOWNROLE";
		}else if(error_code == 1003){
			return "Invalid SID (invalid license key)";
		}else if(error_code == 1004){
			return "CONN_SERVER_NO_VALID_TAT";
		}else if(error_code == 1005){
			return "The host device get disconnected";
		}else if(error_code == 3000){
			return "HTTP post timeout";
		}else if(error_code == 3001){
			return "Client's P2P Connection timeout";
		}else if(error_code == 3002){
			return "Data Exchanging timeout between the host device and P2P Server";
		}else if(error_code == 3011){
			return "the host device is disconnected with STUN server (TAT Server)";
		}else if(error_code == 3012){
			return "the host device is disconnected with STUN server (TAT Server)";
		}else if(error_code == 3100){
			return "DNS query failed (usually happens when there is no available";
		}else if(error_code == -3){
			return "P2P password verification timeout";
		}else if(error_code == -1){
			return "Invalid P2P password";
		}else if(error_code == -2){
			return "m2m user connection full";
		}
		return "Error : "+error_code;
	}

	/**
	 * Only a null message falls back to the description. An empty string is stored as given.
	 */
	public ErrorObject getErrorObject(int errorCode, String message){
		this.error_code = errorCode;
		if (message!=null){
			errorMessage = message;
		}else
			this.errorMessage= describeErrorCode(error_code);
		return this;
	}


}
