/*
 * One page of users with its Pager; neither field has a setter.
 */
package com.nornelio.entity;

import java.util.List;

/**
 * 用户列表和分页信息。
 */
public class LikeUserList {

	private List<User> List;

	private Pager Pager;

	public List<User> getList() {
		return List;
	}

	public Pager getPager() {
		return Pager;
	}

}
