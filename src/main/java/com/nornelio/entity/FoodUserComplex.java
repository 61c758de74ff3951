/*
 * Holds one page of User entries with its Pager; the setters store the given list and Pager as
 * they are.
 */
package com.nornelio.entity;

import java.util.List;

public class FoodUserComplex{
	
	private List<User> List;
	
	private Pager Pager;

	public List<User> getList() {
		return List;
	}

	public void setList(List<User> List) {
		this.List = List;
	}

	public Pager getPager() {
		return Pager;
	}

	public void setPager(Pager Pager) {
		this.Pager = Pager;
	}
	
	
}
