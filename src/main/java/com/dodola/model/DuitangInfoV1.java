/*
 * Pairs one Pager with a list of FoodTemp entries through plain getters and setters, adding no
 * logic of its own.
 */
package com.dodola.model;

import com.nornelio.entity.FoodTemp;
import com.nornelio.entity.Pager;

import java.util.List;

public class DuitangInfoV1 {
	
	private Pager Pager;
	
	private List<FoodTemp> List;
	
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
