/*
 * A serializable restaurant record with city, address, contact and coordinates; every field has
 * both a getter and a setter.
 */
package com.nornelio.entity;

import java.io.Serializable;

/**
 * 餐厅。Id 为 0 表示没有餐厅；MapLat/MapLng 都为 0 表示没有位置。
 * Status 只在客户端使用：1 为用户新添加，2 为从搜索结果中选择。
 */
public class Shop implements Serializable {

	private int Id;

	private String ShopName;

	/**
	 * CityId and CityName are stored separately, and nothing here keeps them in step.
	 */
	private int CityId;

	private String CityName;

	private String Address;

	private String Contact;

	/**
	 * These are doubles, so "no location" is exactly the pair 0.0 and 0.0; a latitude of 0 with a
	 * nonzero longitude still counts as a location.
	 */
	private double MapLat;

	private double MapLng;

	/**
	 * Defaults to 0, which is neither the newly added case (1) nor the picked-from-search case
	 * (2).
	 */
	private int Status;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getShopName() {
		return ShopName;
	}

	public void setShopName(String shopName) {
		ShopName = shopName;
	}

	public int getCityId() {
		return CityId;
	}

	public void setCityId(int cityId) {
		CityId = cityId;
	}

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public String getAddress() {
		return Address;
	}

	public String getContact() {
		return Contact;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public void setContact(String contact) {
		Contact = contact;
	}

	public double getMapLat() {
		return MapLat;
	}

	public void setMapLat(double mapLat) {
		MapLat = mapLat;
	}

	public double getMapLng() {
		return MapLng;
	}

	public void setMapLng(double mapLng) {
		MapLng = mapLng;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

}
