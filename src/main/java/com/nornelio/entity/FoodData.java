/*
 * Response holder for a single Food: a Status code, the Food as Data and an ErrMsg text, with no
 * checks on any field.
 */
package com.nornelio.entity;

public class FoodData {
	
	private int Status;
	
	private Food Data;
	
	private String ErrMsg;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public Food getData() {
		return Data;
	}

	public void setData(Food data) {
		Data = data;
	}

	public String getErrMsg() {
		return ErrMsg;
	}

	public void setErrMsg(String errMsg) {
		ErrMsg = errMsg;
	}
	
	
}
