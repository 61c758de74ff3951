/*
 * Reuses ConnectLoginDao's login flow as it stands; only a constructor is declared.
 */
package com.nornelio.dao;

import android.content.Context;

/**
 * 该类的主要功能说明：注册页的第三方账号，与登录相同：已注册的账号直接登录，新账号转到 SetInfoActivity。
 */
public class ConnectRegisterDao extends ConnectLoginDao {

	// 构造函数
	public ConnectRegisterDao(Context mContext) {
		super(mContext);
	}
}
