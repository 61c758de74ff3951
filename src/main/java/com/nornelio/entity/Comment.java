/*
 * Holds one comment: its id, the id of the food it belongs to, the posting User, the message text
 * and the time as a string. It is Serializable, and Java serialization also needs User to be
 * serializable, which it is.
 */
package com.nornelio.entity;

import java.io.Serializable;

public class Comment implements Serializable {
	
	private int Id;
	
	private int FoodId;
	
	private User UserProfile;
	
	private String Message;
		
	/**
	 * The time is kept as the text it was set with; nothing here parses or checks it.
	 */
	private String CommentTime;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getFoodId() {
		return FoodId;
	}

	public void setFoodId(int foodId) {
		FoodId = foodId;
	}

	public User getUserProfile() {
		return UserProfile;
	}

	public void setUserProfile(User userProfile) {
		UserProfile = userProfile;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getCommentTime() {
		return CommentTime;
	}

	public void setCommentTime(String commentTime) {
		CommentTime = commentTime;
	}
	
	
}
