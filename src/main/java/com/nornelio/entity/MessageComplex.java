/*
 * Pairs one page of Message entries with the Pager describing that page; both are stored as passed
 * in.
 */
package com.nornelio.entity;

import java.util.List;

public class MessageComplex {

	private List<Message> List;
	
	private Pager Pager;

	public List<Message> getList() {
		return List;
	}

	public void setList(List<Message> List) {
		this.List = List;
	}

	public Pager getPager() {
		return Pager;
	}

	public void setPager(Pager Pager) {
		this.Pager = Pager;
	}
	
	
	
}
