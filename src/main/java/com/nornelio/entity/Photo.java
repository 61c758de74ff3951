/*
 * A serializable photo entry with its own description, feeling and price; Id and Photo are both
 * strings.
 */
package com.nornelio.entity;

import java.io.Serializable;

/**
 * 美食的一张照片。Type 只在草稿中使用："file" 为未上传的本地照片，"path" 为已上传。
 */
public class Photo implements Serializable {

	private String Id;

	private String Photo;

	private String Description;

	private int Feeling;

	private int Price;

	/**
	 * Set only for drafts, so elsewhere it stays null, which is neither "file" nor "path".
	 */
	private String Type;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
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

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

}
