/*
 * Wraps a version-list reply in the same Status, Data and ErrMsg shape as BaseBack, but with Data
 * typed as a list of AppVersion.
 */
package com.nornelio.entity;

import java.util.List;

/**
 * Holds a Status code, a list of AppVersion items in Data, and ErrMsg. Status reads 0 until it is set.
 */
public class AppVersionList {
	
	private int Status;
	
	/**
	 * Stays null, not an empty list, until it is set.
	 */
	private List<AppVersion> Data;
	
	private String ErrMsg;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public List<AppVersion> getData() {
		return Data;
	}

	public void setData(List<AppVersion> data) {
		Data = data;
	}

	public String getErrMsg() {
		return ErrMsg;
	}

	public void setErrMsg(String errMsg) {
		ErrMsg = errMsg;
	}

	
	
}
