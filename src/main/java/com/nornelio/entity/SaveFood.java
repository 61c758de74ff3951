/*
 * Groups a Food with two string lists, photo ids and files, and a draft id. The getters return the
 * stored ArrayLists themselves, so a caller that changes one changes this object's list too.
 */
package com.nornelio.entity;

import java.util.ArrayList;

public class SaveFood {
	private Food food;
	private ArrayList<String> photoid;//photoid
	private ArrayList<String> file;
	private String draftid;
	public Food getFood() {
		return food;
	}
	public void setFood(Food food) {
		this.food = food;
	}
	public ArrayList<String> getPhotoid() {
		return photoid;
	}
	public void setPhotoid(ArrayList<String> photoid) {
		this.photoid = photoid;
	}
	public ArrayList<String> getFile() {
		return file;
	}
	public void setFile(ArrayList<String> file) {
		this.file = file;
	}
	public String getDraftid() {
		return draftid;
	}
	public void setDraftid(String draftid) {
		this.draftid = draftid;
	}
	
	
}
