/*
 * Runs third-party account binding for SetBangActivity. Listing, binding and unbinding each run a
 * ConnectBiz call on a new thread and post the result to that activity's mHandler. mContext must
 * be a SetBangActivity because the workers cast it to one. Result builds the Connect from the
 * sign-in page's Intent through ConnectLoginDao.connect, and does nothing when no openid came
 * back.
 */
package com.nornelio.dao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.biz.ConnectBiz;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.Connect;
import com.nornelio.entity.ConnectData;
import com.nornelio.entity.ConnectListData;
import com.nornelio.ui.SetBangActivity;

import oauth.SignInActivity;

/**
 * 该类的主要功能说明：绑定第三方账号，结果发给 SetBangActivity.mHandler
 * （5 已绑定列表，HANDEL2 绑定，HANDEL3 解除绑定）
 */
public class ConnectBindDao {
	private Context mContext; // 实时上下文对象

	// 构造函数
	public ConnectBindDao(Context mContext) {
		this.mContext = mContext;
	}

	// 已绑定的账号
	public void ShowList() {
		Thread t = new Thread(new ListSo());
		t.start();
	}

	// 打开平台的登录页，结果回到 SetBangActivity.onActivityResult
	public void Show(String platform) {
		SignInActivity.authorize((Activity) mContext, ConnectLoginDao.openKey(platform));
	}

	// 登录页返回后绑定
	public void Result(String platform, Intent data, int requestCode, int resultCode) {
		// requestCode and resultCode are not used; a null Connect skips binding without any
		// message.
		Connect connect = ConnectLoginDao.connect(platform, data);
		if (connect != null) {
			Thread t = new Thread(new BindTo(connect));
			t.start();
		}
	}

	// 解除绑定
	public void UnBind(Connect connect) {
		Thread t = new Thread(new UnBindTo(connect));
		t.start();
	}

	class ListSo implements Runnable {
		@Override
		public void run() {
			// This is a blocking network call on the worker thread; getUserId is read from the
			// current global user.
			ConnectListData data = new ConnectBiz(mContext).ConnectBinds(GlobalContext.user.getUserId());
			((SetBangActivity) mContext).mHandler.obtainMessage(5, data).sendToTarget();
		}
	}

	class BindTo implements Runnable {
		Connect connect;

		BindTo(Connect connect) {
			this.connect = connect;
		}

		@Override
		public void run() {
			ConnectData data = new ConnectBiz(mContext).ConnectBind(connect);
			((SetBangActivity) mContext).mHandler.obtainMessage(SetBangActivity.HANDEL2, data).sendToTarget();
		}
	}

	class UnBindTo implements Runnable {
		Connect connect;

		UnBindTo(Connect connect) {
			this.connect = connect;
		}

		@Override
		public void run() {
			BaseBack back = new ConnectBiz(mContext).UnConnectBind(connect);
			// Unbinding returns a BaseBack, so its status and message are copied into a
			// ConnectData, the same type that is sent for HANDEL2.
			ConnectData data = new ConnectData();
			data.setStatus(back.getStatus());
			data.setErrMsg(back.getErrMsg());
			((SetBangActivity) mContext).mHandler.obtainMessage(SetBangActivity.HANDEL3, data).sendToTarget();
		}
	}
}
