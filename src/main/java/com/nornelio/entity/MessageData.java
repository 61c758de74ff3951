/*
 * Response holder whose Data is a MessageComplex page, carried with a numeric Status and an ErrMsg
 * text; nothing here checks the status.
 */
package com.nornelio.entity;

public class MessageData {
	
	private int Status;
	
	private MessageComplex Data;
	
	private String ErrMsg;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public MessageComplex getData() {
		return Data;
	}

	public void setData(MessageComplex data) {
		Data = data;
	}

	public String getErrMsg() {
		return ErrMsg;
	}

	public void setErrMsg(String errMsg) {
		ErrMsg = errMsg;
	}
	
	
}
