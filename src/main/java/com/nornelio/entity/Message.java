/*
 * A read-only notification record. Type is a plain String, not an enum, so each kind is matched as
 * text.
 */
package com.nornelio.entity;

/**
 * 一条提醒。Type 为 Like、Follow、Comment 或 Reply；Link 为被提醒的分享地址。
 */
public class Message {

	private int Id;

	private int UserId;

	private int FromUserId;

	private String FromUserNickName;

	private String Type;

	private boolean IsReaded;

	private String Link;

	public int getId() {
		return Id;
	}

	public int getUserId() {
		return UserId;
	}

	public int getFromUserId() {
		return FromUserId;
	}

	public String getFromUserNickName() {
		return FromUserNickName;
	}

	public String getType() {
		return Type;
	}

	public boolean isIsReaded() {
		return IsReaded;
	}

	public String getLink() {
		return Link;
	}

}
