/*
 * Holds a user's profile, account fields, counters and flags as plain properties, each with a
 * getter and setter. It is Serializable, so every field, Password and ToKen included, is written
 * when an instance is serialized. The class checks nothing, so values such as the nickname are
 * stored exactly as given.
 */
package com.nornelio.entity;

import java.io.Serializable;

public class User implements Serializable{
	
	/**
	 * The id and count fields are Integer, so they stay null until set; unboxing one of their
	 * getters into an int before that throws NullPointerException.
	 */
	private Integer UserId;
	
	private String NickName;
	
	private String Email;
	
	private String Password;
	
	private String Avatar;
	
	private String Introduction;
	
	private String Gender;
	
	private String Birthday;
	
	private String Constellation;
	
	/**
	 * The three boolean fields are primitives, so they read false until set rather than null.
	 */
	private boolean AgeVisibility;
	
	/**
	 * The city is held both as a name and as a numeric CityId, and the setters do not keep the two
	 * in step.
	 */
	private String City;
	
	private Integer CityId;
	
	private Integer PostCount;
	
	private Integer LikeCount;
	
	private Integer FollowingCount;
	
	private Integer FollowersCount;
	
	private boolean IsFollowed;
	
	private boolean ReceiveMail;
	
	private String ToKen;

	/**
	 * The token is stored as given and never cleared or checked by this class.
	 */
	public String getToKen() {
		return ToKen;
	}

	public void setToKen(String toKen) {
		ToKen = toKen;
	}
	
	public Integer getUserId() {
		return UserId;
	}

	public void setUserId(Integer userId) {
		UserId = userId;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getAvatar() {
		return Avatar;
	}

	public void setAvatar(String avatar) {
		Avatar = avatar;
	}

	public String getIntroduction() {
		return Introduction;
	}

	public void setIntroduction(String introduction) {
		Introduction = introduction;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

	public String getConstellation() {
		return Constellation;
	}

	public void setConstellation(String constellation) {
		Constellation = constellation;
	}

	public boolean isAgeVisibility() {
		return AgeVisibility;
	}

	public void setAgeVisibility(boolean ageVisibility) {
		AgeVisibility = ageVisibility;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public Integer getCityId() {
		return CityId;
	}

	public void setCityId(Integer cityId) {
		CityId = cityId;
	}

	public Integer getPostCount() {
		return PostCount;
	}

	public void setPostCount(Integer postCount) {
		PostCount = postCount;
	}

	public Integer getLikeCount() {
		return LikeCount;
	}

	public void setLikeCount(Integer likeCount) {
		LikeCount = likeCount;
	}

	public Integer getFollowingCount() {
		return FollowingCount;
	}

	public void setFollowingCount(Integer followingCount) {
		FollowingCount = followingCount;
	}

	public Integer getFollowersCount() {
		return FollowersCount;
	}

	public void setFollowersCount(Integer followersCount) {
		FollowersCount = followersCount;
	}

	/**
	 * The getter name is "is" plus the field name IsFollowed, which gives the doubled prefix;
	 * renaming it changes the bean property name.
	 */
	public boolean isIsFollowed() {
		return IsFollowed;
	}

	public void setIsFollowed(boolean isFollowed) {
		IsFollowed = isFollowed;
	}

	public boolean isReceiveMail() {
		return ReceiveMail;
	}

	public void setReceiveMail(boolean receiveMail) {
		ReceiveMail = receiveMail;
	}

	
	
	
}
