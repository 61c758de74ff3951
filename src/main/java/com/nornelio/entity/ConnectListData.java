/*
 * Has the same status, data and error layout as ConnectData, but Data is a list of Connect;
 * getData returns the stored list itself, so a caller's changes show through.
 */
package com.nornelio.entity;

import java.io.Serializable;
import java.util.List;

public class ConnectListData implements Serializable{
	
	private int Status;
	
	private List<Connect> Data;
	
	private String ErrMsg;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public List<Connect> getData() {
		return Data;
	}

	public void setData(List<Connect> data) {
		Data = data;
	}

	public String getErrMsg() {
		return ErrMsg;
	}

	public void setErrMsg(String errMsg) {
		ErrMsg = errMsg;
	}
	
	
	
}
