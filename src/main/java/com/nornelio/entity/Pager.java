package com.nornelio.entity;

/**
 * 分页信息：PageIndex 从 1 开始，PageCount 为总页数。
 */
public class Pager {

	private int PageIndex;

	private int PageCount;

	public int getPageIndex() {
		return PageIndex;
	}

	public int getPageCount() {
		return PageCount;
	}

}
