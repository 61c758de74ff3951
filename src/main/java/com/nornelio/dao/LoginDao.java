/*
 * Handles email/password login. Show validates the input with Check, needs an available network,
 * opens a cancelable progress dialog and starts LoginTo on a new thread. LoginTo posts a UserData
 * to mHandler. The handler runs on the looper of the thread that built this object and either
 * opens error screens, shows a toast, or calls LoginOk. The handler then always closes the
 * progress dialog. LoginStop and Email are shared between the UI thread and the worker, and the
 * context must be an Activity.
 */
package com.nornelio.dao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.http.HttpMethod;
import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.User;
import com.nornelio.entity.UserData;
import com.nornelio.ui.NetErro;
import com.nornelio.ui.NetWeihuErr;
import com.nornelio.ui.NetworkErr;
import com.nornelio.util.NetworkHelp;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * 该类的主要功能说明：登录验证数据层
 */
public class LoginDao {
	/**
	 * Created anew by each LoadPro and cancelled by the handler after every message.
	 */
	ProgressDialog progressDialog = null; // 等待框
	/**
	 * Cleared by LoadPro and set when the user cancels the progress dialog. The request still
	 * finishes, but the handler drops its result.
	 */
	boolean LoginStop = false; // 终止进程
	/**
	 * Set in the LoginTo constructor on the calling thread and read by the handler to store the
	 * email on success.
	 */
	private String Email = ""; // 登录邮箱
	PreferenceBiz preferenceBiz = null; // 设置持久化

	// 构造函数
	public LoginDao(Context mContext) {
		this.mContext = mContext;
		// The shared PreferenceBiz receives the application context, not the activity.
		preferenceBiz = PreferenceBiz.getInstance();
		preferenceBiz.setContext(mContext.getApplicationContext());
	}

	Context mContext; // 实时上下文对象

	/**
	 * The map must contain both "email" and "password", because Check calls length() on each
	 * value. A failed check has already shown its toast. With no network, NetworkErr opens and no
	 * dialog or thread starts.
	 */
	public void Show(Map<String, String> param) {
		if (Check(param.get("email"), param.get("password"))) {

			if (NetworkHelp.isNetworkAvailable(mContext)) {
				LoadPro();
				LoginTo loginTo = new LoginTo(param);
				Thread t = new Thread(loginTo);
				t.start();
			} else {
				Intent intents = new Intent(mContext, NetworkErr.class);
				mContext.startActivity(intents);
				((Activity) mContext).overridePendingTransition(
						R.anim.activity_intent_start,
						R.anim.activity_intent_stop);
			}
		}
	}

	// 加载等待框
	public void LoadPro() {

		// Reset before each attempt so an earlier cancel does not suppress this attempt's result.
		LoginStop = false;
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(PrompUtil.promp.get("1.015"));
		// Back cancels the dialog, which sets LoginStop, but touching outside it does not.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				LoginStop = true;
			}
		});
		progressDialog.show();
	}

	// 登录成功：保存用户，主界面切到登录状态，关闭登录页
	void LoginOk(User userTemp, String Email) {
		// Only the user id, the typed email and the token are copied into the shared
		// GlobalContext.user. The user is then persisted and the main tab is told onLogin(1)
		// before this activity finishes.
		GlobalContext.user.setUserId(userTemp.getUserId()); // 用户ID
		GlobalContext.user.setEmail(Email); // 登录邮箱
		GlobalContext.user.setToKen(userTemp.getToKen());
		// 持久化用户
		preferenceBiz.Save(GlobalContext.user);
		GlobalContext.mainTabActivity.onLogin(1);
		// 关闭对应窗口
		((Activity) mContext).finish();
		((Activity) mContext).overridePendingTransition(
				R.anim.activity_intent_back_stop,
				R.anim.activity_intent_back_start);
		Toast.makeText(mContext, PrompUtil.promp.get("1.016"),
				Toast.LENGTH_SHORT).show();
	}

	// 验证
	public boolean Check(String Email, String Pwd) {
		boolean isCheck = true;

		String CheckText = ""; // 返回信息

		// Matches any character from U+4E00 to U+9FA5 (CJK Unified Ideographs), which the password
		// may not contain.
		Pattern pat = Pattern.compile("[\u4E00-\u9FA5]");

		// 邮件
		if (Email.length() == 0) {
			CheckText = PrompUtil.promp.get("1.005");
			isCheck = false;
		} else if (Email.length() >= 6 && Email.length() <= 40
				&& Email.matches("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$")) {
			// 密码
			if (Pwd.length() == 0) {
				CheckText = PrompUtil.promp.get("1.020");
				isCheck = false;
			} else if (pat.matcher(Pwd).find()) {
				CheckText = PrompUtil.promp.get("1.021");
				isCheck = false;
			} else if (Pwd.length() < 6 || Pwd.length() > 16) {
				CheckText = PrompUtil.promp.get("1.022");
				isCheck = false;
			}
		} else {
			CheckText = PrompUtil.promp.get("1.006");
			isCheck = false;
		}

		if (!isCheck) {
			Toast.makeText(mContext, CheckText, Toast.LENGTH_SHORT).show();
		}

		return isCheck;

	}

	// 登陆
	class LoginTo implements Runnable {
		Map<String, String> param = null; // 请求参数

		// 构造函数
		LoginTo(Map<String, String> param) {
			this.param = param;
			// Captured on the calling thread before the worker starts, so the handler reads a
			// value that is already set.
			Email = param.get("email");
		}

		@Override
		public void run() {
			// Start time for padding fast JSON replies.
			long startTime = System.currentTimeMillis();
			HttpUtility httpUtility = HttpUtility.getInstance();
			UserData data = null;
			try {
				String results = httpUtility
						.executeNormalTask(
								HttpMethod.Post,
								"https://api.service.example/v1/auth/login",
								param);
				// 处理返回结果值
				if (results.equals(PrompUtil.promp.get("1.013"))) {
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.01"));
				} else if (results.equals(PrompUtil.promp.get("1.014"))) {
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.02"));
				} else { // 返回值
					Gson gson = new Gson();
					BaseBack back = gson.fromJson(results, BaseBack.class);
					// A non-"0.00" status gives a bare UserData carrying that status and errMsg;
					// otherwise the user data is parsed in full.
					if (back.getStatus() != StatusUtil.status.get("0.00")) {
						data = new UserData();
						data.setStatus(back.getStatus());
						data.setErrMsg(back.getErrMsg());
					} else {
						data = gson.fromJson(results, UserData.class);
					}
					long endTime = System.currentTimeMillis();
					// A reply that took under 1000 ms waits another 500 ms. For example, 400 ms
					// becomes about 900 ms before the handler runs.
					if (endTime - startTime < 1000) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// 返回结果
				mHandler.obtainMessage(1, data).sendToTarget();
			} catch (YamiException e) {
				// These error paths post without padding. Any other YamiException posts nothing,
				// so the progress dialog stays until the user cancels it.
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.01"));
					mHandler.obtainMessage(1, data).sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.02"));
					mHandler.obtainMessage(1, data).sendToTarget();
				}
			}
		}
	}

	// Handler
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UserData data = (UserData) msg.obj;
			// A cancelled attempt (LoginStop) is discarded, even if it succeeded, but the dialog
			// is still closed below.
			if (data != null && !LoginStop) {
				if (data.getStatus() == StatusUtil.status.get("1.01")) {
					Intent intent = new Intent(mContext, NetErro.class);
					((Activity) mContext).startActivityForResult(intent,
							data.getStatus());
					((Activity) mContext).overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (data.getStatus() == StatusUtil.status.get("1.02")) {
					Intent intent = new Intent(mContext, NetWeihuErr.class);
					((Activity) mContext).startActivityForResult(intent,
							data.getStatus());
					((Activity) mContext).overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (data.getStatus() == StatusUtil.status.get("1.03")) {
					Intent intent = new Intent(mContext, NetErro.class);
					((Activity) mContext).startActivityForResult(intent,
							data.getStatus());
					((Activity) mContext).overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (data.getStatus() == StatusUtil.status.get("1.04")) {
					Intent intent = new Intent(mContext, NetErro.class);
					((Activity) mContext).startActivityForResult(intent,
							data.getStatus());
					((Activity) mContext).overridePendingTransition(
							R.anim.activity_intent_start,
							R.anim.activity_intent_stop);
				} else if (data.getStatus() == StatusUtil.status.get("0.00")) { // 登录成功
					// getData() supplies the User whose id and token are kept; Email is the value
					// captured when LoginTo was built.
					LoginOk(data.getData(), Email);
				} else if (data.getStatus() == StatusUtil.status.get("2.01")) {
					// Server statuses 2.01 and 2.02 map to prompts 1.023 and 1.024. Status 9.01
					// and anything unmatched fall to the generic prompts.
					Toast.makeText(mContext, PrompUtil.promp.get("1.023"),
							Toast.LENGTH_SHORT).show();
				} else if (data.getStatus() == StatusUtil.status.get("2.02")) {
					Toast.makeText(mContext, PrompUtil.promp.get("1.024"),
							Toast.LENGTH_SHORT).show();
				} else if (data.getStatus() == StatusUtil.status.get("9.01")) {
					Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
							Toast.LENGTH_SHORT).show();
				}
			}
			// Runs for every message, including null and cancelled results, so a reply never
			// leaves the dialog open.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
		}
	};
}
