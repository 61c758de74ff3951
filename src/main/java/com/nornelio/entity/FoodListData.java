/*
 * Response holder whose Data is a FoodComplex, so the page of food items and its Pager arrive
 * together with Status and ErrMsg.
 */
package com.nornelio.entity;

public class FoodListData {
	
	private int Status;
	
	private FoodComplex Data;
	
	private String ErrMsg;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public FoodComplex getData() {
		return Data;
	}

	public void setData(FoodComplex data) {
		Data = data;
	}

	public String getErrMsg() {
		return ErrMsg;
	}

	public void setErrMsg(String errMsg) {
		ErrMsg = errMsg;
	}
	
	
}
