/*
 * Response holder for one Shop: a Status code, the Shop as Data and an ErrMsg, each 0 or null
 * until set.
 */
package com.nornelio.entity;

public class ShopData {
	
	private int Status;
	
	private Shop Data;
	
	private String ErrMsg;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public Shop getData() {
		return Data;
	}

	public void setData(Shop data) {
		Data = data;
	}

	public String getErrMsg() {
		return ErrMsg;
	}

	public void setErrMsg(String errMsg) {
		ErrMsg = errMsg;
	}
	
	
}
