/*
 * Response holder for a single Connect in Data, with a Status code and an ErrMsg; it is
 * serializable, so Connect must be serializable for it to be written.
 */
package com.nornelio.entity;

import java.io.Serializable;

public class ConnectData implements Serializable{
	
	private int Status;
	
	private Connect Data;
	
	private String ErrMsg;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public Connect getData() {
		return Data;
	}

	public void setData(Connect data) {
		Data = data;
	}

	public String getErrMsg() {
		return ErrMsg;
	}

	public void setErrMsg(String errMsg) {
		ErrMsg = errMsg;
	}
	
	
	
}
