/*
 * Runs the startup update check for the launch activity. show() starts FindUpdate, which sends
 * oldVersion and the platform to the update endpoint. It turns the reply or error into an
 * AppVersionList and posts it to mHandler. The handler runs on the looper of the thread that built
 * this object. It opens error screens, shows toasts, shows the update dialog, or enters the main
 * screen through IntMain. The handler sets IsEnforce and downloadurl before calling UpdateDialog,
 * which reads them. The context must be an Activity.
 */
package com.nornelio.dao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nornelio.R;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.http.HttpMethod;
import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.entity.AppVersionList;
import com.nornelio.entity.BaseBack;
import com.nornelio.service.UpdateS;
import com.nornelio.ui.MainTabActivity;
import com.nornelio.ui.NetErro;
import com.nornelio.ui.NetWeihuErr;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 该类的主要功能说明： 起装载 数据处理层 主要做升级更新等
 */
public class InitDao {
	/**
	 * Sent as the "version" parameter and compared with the first returned entry's version. For
	 * example, 1.3 > 1.234 shows the dialog, while an equal 1.234 goes straight to the main
	 * screen.
	 */
	private double oldVersion = 1.234; // 当前版本号
	private Context mContext = null; // 当前上下文
	/**
	 * Written by the handler just before UpdateDialog. When true, the cancel button is hidden and
	 * cancelling the dialog does not enter the main screen.
	 */
	private boolean IsEnforce = false; // 是否强制升级
	private Dialog dialog = null; // 提示框
	/**
	 * Taken from the first returned entry and read when the confirm button starts UpdateS.
	 */
	private String downloadurl = ""; // 下载地址

	// 构造函数
	public InitDao(Context mContext) {
		this.mContext = mContext;
	}

	// 执行查询动作
	public void show() {
		FindUpdate findUpdate = new FindUpdate();
		Thread t = new Thread(findUpdate);
		t.start();
	}

	/**
	 * 进入主程序
	 */
	public void IntMain() {
		// 进入主程序
		Intent intent = new Intent(mContext, MainTabActivity.class);
		// The launch activity is finished right after, so Back from the main screen does not
		// return to it.
		mContext.startActivity(intent);
		// 关闭启动页
		((Activity) mContext).finish();
	}

	/**
	 * Must run on the UI thread; it is only called from mHandler, after IsEnforce and downloadurl
	 * are set.
	 */
	public void UpdateDialog() {
		View view = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.update_dialog, null);

		// 加载提示信息
		TextView update_txt = (TextView) view.findViewById(R.id.update_txt);
		update_txt.setText(PrompUtil.promp.get("1.018"));

		Button update_yes = (Button) view.findViewById(R.id.update_yes); // 确定
		update_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dialog.cancel() fires the OnCancelListener set below, so for an optional update
				// confirming also enters the main screen while UpdateS downloads. For a forced
				// update the app stays on the launch screen.
				if (dialog != null) {
					dialog.cancel();
				}
				Intent intent = new Intent(mContext, UpdateS.class);
				intent.putExtra("url", downloadurl);
				mContext.startService(intent);
				Toast.makeText(mContext, PrompUtil.promp.get("1.019"),
						Toast.LENGTH_LONG).show();
			}
		});

		// 如果是强制升级隐藏取消按钮
		Button update_no = (Button) view.findViewById(R.id.update_no); // 取消
		// With the button gone, confirming is the only exit from a forced update.
		if (IsEnforce) {
			update_no.setVisibility(View.GONE);
		}
		update_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.cancel();
				}
			}
		});

		// The click listeners above read the dialog field only when clicked, so they see this
		// instance.
		dialog = new Dialog(mContext, R.style.dialog);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (!IsEnforce) {
					IntMain(); // 关闭进入主程序
				}
			}
		});

		dialog.setContentView(view);
		dialog.show();
		// The first BACK event (repeat count 0) is consumed, so Back does not cancel the dialog.
		// Other keys and auto-repeated BACK events return false and get default handling.
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {

					return true;
				} else
					return false;

			}
		});
		dialog.setCanceledOnTouchOutside(false);
	}

	// 查询更新
	class FindUpdate implements Runnable {
		@Override
		public void run() {
			// Start time for the minimum-delay check below.
			long startTime = System.currentTimeMillis();
			AppVersionList data = null;
			Map<String, String> params = new HashMap<String, String>();
			// Sent as text, for example "1.234".
			params.put("version", oldVersion + "");
			params.put("Platform", "android");
			HttpUtility httpUtility = HttpUtility.getInstance();
			try {
				String results = httpUtility.executeNormalTask(
						HttpMethod.Get, "https://api.service.example/v1/other/update",
						params);
				// 处理返回结果值
				if (results.equals(PrompUtil.promp.get("1.013"))) {
					data = new AppVersionList();
					data.setStatus(StatusUtil.status.get("9.01"));
				} else if (results.equals(PrompUtil.promp.get("1.014"))) {
					data = new AppVersionList();
					data.setStatus(StatusUtil.status.get("9.02"));
				} else { // 返回值
					Gson gson = new Gson();
					BaseBack back = gson.fromJson(results, BaseBack.class);
					// A non-"0.00" status yields a bare AppVersionList carrying only that status
					// and errMsg; otherwise the full list is parsed.
					if (back.getStatus() != StatusUtil.status.get("0.00")) {
						data = new AppVersionList();
						data.setStatus(back.getStatus());
						data.setErrMsg(back.getErrMsg());
					} else {
						data = gson.fromJson(results, AppVersionList.class);
					}
					// Fast replies are padded: if the request and parsing took under 1000 ms, the
					// thread sleeps another 500 ms. For example, a 300 ms reply is posted after
					// about 800 ms. This only applies to JSON replies, not to the two
					// prompt-string branches.
					long endTime = System.currentTimeMillis();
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
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					data = new AppVersionList();
					data.setStatus(StatusUtil.status.get("9.01"));

					// The same padding for the first known error text.
					long endTime = System.currentTimeMillis();
					if (endTime - startTime < 1000) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e1) {
							e.printStackTrace();
						}
					}
					// 返回结果
					mHandler.obtainMessage(1, data).sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					data = new AppVersionList();
					data.setStatus(StatusUtil.status.get("9.02"));

					long endTime = System.currentTimeMillis();
					if (endTime - startTime < 1000) {
						try {
							// This error branch sleeps 1000 ms instead of 500, so a 200 ms failure
							// is posted after about 1200 ms.
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e.printStackTrace();
						}
					}
					mHandler.obtainMessage(1, data).sendToTarget();
				}
			}
		}
	}

	// Handler
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null obj is ignored. Statuses 1.01, 1.03 and 1.04 open NetErro, and 1.02 opens
			// NetWeihuErr. Each uses the status as the request code, so the result comes back to
			// the launch activity's onActivityResult.
			AppVersionList data = (AppVersionList) msg.obj;
			if (data != null) {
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
				} else if (data.getStatus() == StatusUtil.status.get("0.00")) { // 服务器返回结果
					// Only entry 0 is compared with oldVersion, and reading it needs a non-empty
					// list.
					if (data.getData().get(0).getVersion() > oldVersion) {
						Log.i("taa", data.getData().size() + "");
						// Exactly one entry makes the update forced; two or more make it optional.
						// For example, size 1 gives true, and the cancel button is hidden.
						IsEnforce = data.getData().size() > 1 ? false : true;
						downloadurl = data.getData().get(0).getDownloadUrl(); // 下载地址
						// 弹出提示信息
						UpdateDialog();
					} else {
						// 进入主程序
						IntMain();
					}
				} else if (data.getStatus() == StatusUtil.status.get("9.01")) {
					// Status 9.01 toasts prompt 1.013. Every other unmatched status falls to the
					// toast with prompt 1.014. Neither path moves on to the main screen.
					Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
