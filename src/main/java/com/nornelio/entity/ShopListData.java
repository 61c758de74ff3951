/*
 * Response holder whose Data is a list of Shop; getData hands back the stored list itself, not a
 * copy, alongside Status and ErrMsg.
 */
package com.nornelio.entity;

import java.util.List;

public class ShopListData {
	
	private int Status;
	
	private List<Shop> Data;
	
	private String ErrMsg;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public List<Shop> getData() {
		return Data;
	}

	public void setData(List<Shop> data) {
		Data = data;
	}

	public String getErrMsg() {
		return ErrMsg;
	}

	public void setErrMsg(String errMsg) {
		ErrMsg = errMsg;
	}


}
