/*
 * A reply typed to a single User; ConnectLoginDao's handler reads its Status and Data.
 */
package com.nornelio.entity;

/**
 * Status、一个 User (Data) 和 ErrMsg。
 */
public class UserData {

	private int Status;

	private User Data;

	private String ErrMsg;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public User getData() {
		return Data;
	}

	public void setData(User data) {
		Data = data;
	}

	public String getErrMsg() {
		return ErrMsg;
	}

	public void setErrMsg(String errMsg) {
		ErrMsg = errMsg;
	}

}
