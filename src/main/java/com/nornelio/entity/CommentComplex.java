/*
 * Pairs one page of Comment entries with its Pager; Java serialization of it works only if Pager
 * is serializable too.
 */
package com.nornelio.entity;

import java.io.Serializable;
import java.util.List;

public class CommentComplex implements Serializable {

	private List<Comment> List;
	
	private Pager Pager;

	public List<Comment> getList() {
		return List;
	}

	public void setList(List<Comment> List) {
		this.List = List;
	}

	public Pager getPager() {
		return Pager;
	}

	public void setPager(Pager Pager) {
		this.Pager = Pager;
	}
	
	
	
}
