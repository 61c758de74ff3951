/*
 * Response holder wrapping a FoodUserComplex page of users as Data, beside a numeric Status and an
 * ErrMsg text; unset fields stay 0 or null.
 */
package com.nornelio.entity;

public class FoodUserListData {
	
	private int Status;
	
	private FoodUserComplex Data;
	
	private String ErrMsg;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public FoodUserComplex getData() {
		return Data;
	}

	public void setData(FoodUserComplex data) {
		Data = data;
	}

	public String getErrMsg() {
		return ErrMsg;
	}

	public void setErrMsg(String errMsg) {
		ErrMsg = errMsg;
	}
	
	
}
