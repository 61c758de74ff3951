/*
 * Response holder with a Status code, one Draft in Data and an ErrMsg; nothing is validated, and
 * Status defaults to 0.
 */
package com.nornelio.entity;

public class DraftComplex {
	private int Status;
	
	private Draft Data;
	
	private String ErrMsg;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public Draft getData() {
		return Data;
	}

	public void setData(Draft data) {
		Data = data;
	}

	public String getErrMsg() {
		return ErrMsg;
	}

	public void setErrMsg(String errMsg) {
		ErrMsg = errMsg;
	}

	
}
