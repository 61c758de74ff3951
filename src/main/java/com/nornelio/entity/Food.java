/*
 * A serializable full food post: text, feeling and price, photos, shop, tags and the like and
 * comment counters, plus the client-side DraftId and SyncSources.
 */
package com.nornelio.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一条美食分享。DraftId 和 SyncSources 只在客户端发布时使用。
 */
public class Food implements Serializable {

	/**
	 * Id, UserId and PostTime have no setters, unlike the editable fields below, so they keep the
	 * values they were created with.
	 */
	private int Id;

	private int UserId;

	private String Content;

	private int Feeling;

	/**
	 * A plain int; no unit or range is enforced here.
	 */
	private int Price;

	/**
	 * Each Photo carries its own Feeling and Price besides the post-level ones here.
	 */
	private List<Photo> Photos;

	/**
	 * A Shop with Id 0 means no restaurant, so a non-null Shop does not prove there is one.
	 */
	private Shop Shop;

	private List<String> Tags;

	private String PostTime;

	/**
	 * LikeCount and InLike both have setters, so a like can change the counter and the flag in
	 * place without reloading.
	 */
	private int LikeCount;

	private int CommentCount;

	private boolean InLike;

	private String DraftId;

	/**
	 * Null until set, which is a different state from an empty list.
	 */
	private List<String> SyncSources;

	public int getId() {
		return Id;
	}

	public int getUserId() {
		return UserId;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public int getFeeling() {
		return Feeling;
	}

	public void setFeeling(int feeling) {
		Feeling = feeling;
	}

	public int getPrice() {
		return Price;
	}

	public void setPrice(int price) {
		Price = price;
	}

	public List<Photo> getPhotos() {
		return Photos;
	}

	public void setPhotos(List<Photo> photos) {
		Photos = photos;
	}

	public Shop getShop() {
		return Shop;
	}

	public void setShop(Shop shop) {
		Shop = shop;
	}

	public List<String> getTags() {
		return Tags;
	}

	public void setTags(List<String> tags) {
		Tags = tags;
	}

	public String getPostTime() {
		return PostTime;
	}

	public int getLikeCount() {
		return LikeCount;
	}

	public void setLikeCount(int likeCount) {
		LikeCount = likeCount;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int commentCount) {
		CommentCount = commentCount;
	}

	public boolean isInLike() {
		return InLike;
	}

	public void setInLike(boolean inLike) {
		InLike = inLike;
	}

	public String getDraftId() {
		return DraftId;
	}

	public void setDraftId(String draftId) {
		DraftId = draftId;
	}

	public List<String> getSyncSources() {
		return SyncSources;
	}

	public void setSyncSources(List<String> syncSources) {
		SyncSources = syncSources;
	}

}
