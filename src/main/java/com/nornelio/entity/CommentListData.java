/*
 * Wraps a CommentComplex page as Data next to a numeric Status and an ErrMsg text; Status is 0 and
 * the rest null until a setter runs.
 */
package com.nornelio.entity;

import java.io.Serializable;

public class CommentListData implements Serializable{
	
	private int Status;
	
	private CommentComplex Data;
	
	private String ErrMsg;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public CommentComplex getData() {
		return Data;
	}

	public void setData(CommentComplex data) {
		Data = data;
	}

	public String getErrMsg() {
		return ErrMsg;
	}

	public void setErrMsg(String errMsg) {
		ErrMsg = errMsg;
	}
	
	
}
