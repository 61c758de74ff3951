/*
 * Holds one page of FoodTemp items together with the Pager that goes with it.
 */
package com.nornelio.entity;

import java.util.List;

public class FoodComplex {

	private List<FoodTemp> List;
	
	private Pager Pager;

	public List<FoodTemp> getList() {
		return List;
	}

	public void setList(List<FoodTemp> list) {
		List = list;
	}

	public Pager getPager() {
		return Pager;
	}

	public void setPager(Pager pager) {
		Pager = pager;
	}

	
	
}
