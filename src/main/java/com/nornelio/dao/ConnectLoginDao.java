/*
 * Signs in with a third-party account. Show opens SignInActivity for the chosen platform. Result
 * turns the returned Intent into a Connect and, when the network is up, shows the LoginDao wait
 * dialog and calls ConnectBiz.ConnectLogin on a worker thread. connectHandler runs on the looper
 * of the thread that built this object and receives the UserData. It then finishes login through
 * LoginOk, sends an unknown openid to SetInfoActivity with the Connect as an extra, or shows a
 * prompt. ConnectBindDao shares the static openKey and connect helpers.
 */
package com.nornelio.dao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.biz.ConnectBiz;
import com.nornelio.entity.Connect;
import com.nornelio.entity.SystemLevelExceptions;
import com.nornelio.entity.User;
import com.nornelio.entity.UserData;
import com.nornelio.ui.NetworkErr;
import com.nornelio.ui.SetInfoActivity;
import com.nornelio.util.NetworkHelp;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import oauth.SignInActivity;

/**
 * 该类的主要功能说明：第三方账号登录（XL 新浪微博，TX 腾讯微博，KJ QQ空间）。
 * 服务器不认识的账号转到 SetInfoActivity 填写注册信息。等待框和登录成功后的状态同 LoginDao。
 */
public class ConnectLoginDao extends LoginDao {
	/**
	 * Set in Result before the worker starts and read by both the worker and connectHandler; a
	 * later Result replaces it.
	 */
	private Connect connect = null; // 本次登录的第三方账号

	// 构造函数
	public ConnectLoginDao(Context mContext) {
		super(mContext);
	}

	// 打开平台的登录页，结果回到调用页面的 onActivityResult
	public void Show(String platform) {
		SignInActivity.authorize((Activity) mContext, openKey(platform));
	}

	// 登录页返回后用 openid 登录
	public void Result(String platform, Intent data, int requestCode, int resultCode) {
		Connect c = connect(platform, data);
		if (c == null) {
			return;
		}
		// With no network the Connect is dropped and NetworkErr opens instead of the login.
		if (NetworkHelp.isNetworkAvailable(mContext)) {
			connect = c;
			LoadPro();
			Thread t = new Thread(new ConnectLoginTo());
			t.start();
		} else {
			Intent intents = new Intent(mContext, NetworkErr.class);
			mContext.startActivity(intents);
			((Activity) mContext).overridePendingTransition(
					R.anim.activity_intent_start,
					R.anim.activity_intent_stop);
		}
	}

	// 平台代码对应的 openKey，与 Connect.Source 的取值相同
	static String openKey(String platform) {
		// Any code other than "XL" or "TX", including "KJ", falls through to QZONE; platform must
		// not be null.
		if (platform.equals("XL")) {
			return SignInActivity.SINA_WEIBO;
		} else if (platform.equals("TX")) {
			return SignInActivity.TENCENT_WEIBO;
		}
		return SignInActivity.QZONE;
	}

	// 由登录页返回的数据组成 Connect，没有 openid 时返回 null
	static Connect connect(String platform, Intent data) {
		// Only openid is required; the token fields and expiry may be null and are copied as they
		// are.
		String openid = data.getStringExtra(SignInActivity.OPENID);
		if (openid == null) {
			return null;
		}
		Connect c = new Connect();
		c.setOpenkey(openKey(platform));
		c.setOpenid(openid);
		c.setAccessToken(data.getStringExtra(SignInActivity.ACCESS_TOKEN));
		c.setRefreshToken(data.getStringExtra(SignInActivity.REFRESH_TOKEN));
		c.setExpires(data.getStringExtra(SignInActivity.EXPIRES_IN));
		return c;
	}

	// 登陆
	class ConnectLoginTo implements Runnable {

		@Override
		public void run() {
			UserData data = new ConnectBiz(mContext).ConnectLogin(connect);
			// connectHandler does not check what=1; it treats every message as a UserData result.
			connectHandler.obtainMessage(1, data).sendToTarget();
		}
	}

	// Handler
	Handler connectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UserData data = (UserData) msg.obj;
			// LoginStop comes from LoginDao; when it is set the result is ignored, but the dialog
			// is still closed below.
			if (!LoginStop) {
				if (SystemLevelExceptions.getStatus(data.getStatus())) {
					// 10001-10004：ConnectBiz 已打开 NetErro / NetWeihuErr
				} else if (data.getStatus() == StatusUtil.status.get("0.00")) { // 登录成功
					User userTemp = data.getData();
					// 服务器没给邮箱时保留原来的
					LoginOk(userTemp, userTemp.getEmail() != null ? userTemp.getEmail()
							: GlobalContext.user.getEmail());
				} else if (data.getStatus() == 20011) { // 不存在的openid：填写注册信息
					Intent intent = new Intent(mContext, SetInfoActivity.class);
					intent.putExtra("connect", connect);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
					((Activity) mContext).finish();
				} else if (data.getStatus() == StatusUtil.status.get("2.10")) {
					// Status 2.10 shows prompt 1.010, 9.01 below shows the timeout text 1.013, and
					// any unmatched status shows 1.014.
					Toast.makeText(mContext, PrompUtil.promp.get("1.010"),
							Toast.LENGTH_SHORT).show();
				} else if (data.getStatus() == StatusUtil.status.get("9.01")) {
					Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
							Toast.LENGTH_SHORT).show();
				}
			}
			// Runs for every message, whether or not LoginStop is set or a status branch matched.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
		}
	};
}
