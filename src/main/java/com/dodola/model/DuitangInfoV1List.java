/*
 * Wraps a single DuitangInfoV1 page with a status code and an error message, the same envelope as
 * DuitangInfoList but holding one object.
 */
package com.dodola.model;

public class DuitangInfoV1List {
	
	

	private int  Status;
	
	private DuitangInfoV1 Data;
	
	private String ErrMsg;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public DuitangInfoV1 getData() {
		return Data;
	}

	public void setData(DuitangInfoV1 data) {
		Data = data;
	}

	public String getErrMsg() {
		return ErrMsg;
	}

	public void setErrMsg(String errMsg) {
		ErrMsg = errMsg;
	}

	
	
}
