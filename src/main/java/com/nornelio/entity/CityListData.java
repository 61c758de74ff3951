/*
 * Holds a response of a numeric Status, a list of City entries as Data and an ErrMsg text; Status
 * reads 0 and the others null until set.
 */
package com.nornelio.entity;

import java.util.List;

public class CityListData {
	
	private int Status;
	
	private List<City> Data;
	
	private String ErrMsg;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public List<City> getData() {
		return Data;
	}

	public void setData(List<City> data) {
		Data = data;
	}

	public String getErrMsg() {
		return ErrMsg;
	}

	public void setErrMsg(String errMsg) {
		ErrMsg = errMsg;
	}	
	
		
	
}
