/*
 * Holds one response envelope: an integer status, a list of DuitangInfo items and an error
 * message, with plain accessors; it is Serializable for Java serialization.
 */
package com.dodola.model;

import java.io.Serializable;
import java.util.List;

public class DuitangInfoList implements Serializable{
    private int Status;
    private List<DuitangInfo> Data;
	private String ErrMsg;
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public List<DuitangInfo> getData() {
		return Data;
	}
	public void setData(List<DuitangInfo> data) {
		Data = data;
	}
	public String getErrMsg() {
		return ErrMsg;
	}
	public void setErrMsg(String errMsg) {
		ErrMsg = errMsg;
	}
	
	
}
