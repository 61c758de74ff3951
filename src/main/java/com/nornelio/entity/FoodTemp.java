/*
 * A serializable list-row summary of a post. It holds only the cover Photo as text instead of a
 * Photo list, with PhotoCount giving how many photos the post has.
 */
package com.nornelio.entity;

import java.io.Serializable;

/**
 * 列表中的一条美食摘要：封面 Photo、作者 User、餐厅 Shop 和计数。
 */
public class FoodTemp implements Serializable {

	/**
	 * Read-only: every field here has a getter and no setter.
	 */
	private int Id;

	private String Photo;

	private String Content;

	private int PhotoCount;

	private int LikeCount;

	private int CommentCount;

	private Shop Shop;

	private User User;

	private String PostTime;

	public int getId() {
		return Id;
	}

	public String getPhoto() {
		return Photo;
	}

	public String getContent() {
		return Content;
	}

	public int getPhotoCount() {
		return PhotoCount;
	}

	public int getLikeCount() {
		return LikeCount;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public Shop getShop() {
		return Shop;
	}

	public User getUser() {
		return User;
	}

	public String getPostTime() {
		return PostTime;
	}

}
