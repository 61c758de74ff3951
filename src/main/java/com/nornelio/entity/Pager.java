/*
 * Read-only paging state; since PageIndex starts at 1, the last page is reached when PageIndex
 * equals PageCount.
 */
package com.nornelio.entity;

import java.io.Serializable;

/**
 * 分页信息：PageIndex 从 1 开始，PageCount 为总页数。
 */
public class Pager implements Serializable {

	private int PageIndex;

	private int PageCount;

	public int getPageIndex() {
		return PageIndex;
	}

	public int getPageCount() {
		return PageCount;
	}

}
