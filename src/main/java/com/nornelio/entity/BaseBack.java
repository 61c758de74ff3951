/*
 * An untyped server reply: Data is an Object, so a concrete result comes from parsing Message
 * again rather than from a cast.
 */
package com.nornelio.entity;

/**
 * 服务器的通用返回 {Status, Data, ErrMsg}。Message 是客户端保存的原始 JSON 文本，
 * 用于再解析成具体类型。
 */
public class BaseBack {

	/**
	 * Reads 0 until it is set.
	 */
	private int Status;

	private Object Data;

	private String ErrMsg;

	private String Message;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public Object getData() {
		return Data;
	}

	public void setData(Object data) {
		Data = data;
	}

	public String getErrMsg() {
		return ErrMsg;
	}

	public void setErrMsg(String errMsg) {
		ErrMsg = errMsg;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

}
