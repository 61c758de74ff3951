/*
 * Fetches a user's profile and uploads avatar bytes, each on its own background thread, and hands
 * the outcome to the SetHandActivity's mHandler. Profile results go out as message 1 carrying a
 * UserData, and upload results as message 2 carrying a BaseBack. Both workers turn the two known
 * PrompUtil reply strings, or a YamiException with the same text, into an entity whose status
 * comes from StatusUtil. Only parsed server replies keep their own status. The context must be a
 * SetHandActivity, or the cast fails on the worker thread.
 */
package com.nornelio.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.http.HttpMethod;
import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.UserData;
import com.nornelio.ui.SetHandActivity;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 该类的主要功能说明： 1.数据层 与网络交互更新头像等
 */
public class HeadDao {
	/**
	 * Cast to SetHandActivity inside both workers to reach its mHandler, so it is read from
	 * background threads.
	 */
	private Context mContext = null; // 上下文对象

	// 构造函数
	public HeadDao(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Returns at once; the id is sent as the string parameter "userId" (for example 42 becomes
	 * "42"), and the result arrives later as message 1.
	 */
	public void Show(int userID) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userID + "");
		People people = new People(map);
		Thread t = new Thread(people);
		t.start();
	}

	/**
	 * The array reference is handed to the worker without copying here, so the caller should not
	 * change it until the upload has read it.
	 */
	public void Save(byte[] data) {
		UploadAvater uploadAvater = new UploadAvater(data);
		Thread t = new Thread(uploadAvater);
		t.start();
	}

	// 获取个人信息
	class People implements Runnable {
		Map<String, String> params = null; // 请求参数

		// 构造函数
		People(Map<String, String> params) {
			this.params = params;
		}

		@Override
		public void run() {
			UserData data = null;
			HttpUtility httpUtility = HttpUtility.getInstance();
			try {
				// The reply is compared first with the prompt strings under keys 1.013 and 1.014;
				// anything else is treated as a JSON body.
				String results = httpUtility.executeNormalTask(
						HttpMethod.Get, "https://api.service.example/v1/user/getinfo",
						params);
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
					// The body is parsed twice. First it is read as BaseBack, only to get the
					// status. Any status other than "0.00" yields a bare UserData carrying that
					// status and errMsg; otherwise it is parsed in full.
					if (back.getStatus() != StatusUtil.status.get("0.00")) {
						data = new UserData();
						data.setStatus(back.getStatus());
						data.setErrMsg(back.getErrMsg());
					} else {
						data = gson.fromJson(results, UserData.class);
					}
				}
				// 返回结果
				((SetHandActivity) mContext).mHandler.obtainMessage(1, data)
						.sendToTarget();
			} catch (YamiException e) {
				// Only these two error texts post a message; any other YamiException ends the
				// thread silently.
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.01"));
					((SetHandActivity) mContext).mHandler.obtainMessage(1,
							data).sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.02"));
					((SetHandActivity) mContext).mHandler.obtainMessage(1,
							data).sendToTarget();
				}
			}
		}
	}

	// 上传头像
	class UploadAvater implements Runnable {
		private byte[] data = null;

		// 构造函数
		UploadAvater(byte[] data) {
			this.data = data;
		}

		@Override
		public void run() {
			BaseBack baseback = null;
			HttpUtility httpUtility = HttpUtility.getInstance();
			try {
				// Sends the raw avatar bytes through HttpUtility's upload call; the reply uses the
				// same prompt-string convention as the profile fetch.
				String results = httpUtility.executeUploadAvater(
						"https://api.service.example/v1/set/updateAvatar", data);
				// 处理返回结果值
				if (results.equals(PrompUtil.promp.get("1.013"))) {
					baseback = new BaseBack();
					baseback.setStatus(StatusUtil.status.get("9.01"));

				} else if (results.equals(PrompUtil.promp.get("1.014"))) {
					baseback = new BaseBack();
					baseback.setStatus(StatusUtil.status.get("9.02"));
				} else { // 返回值
					Gson gson = new Gson();
					baseback = gson.fromJson(results, BaseBack.class);
					// The status is not checked here. The parsed BaseBack, whatever status it
					// holds, is forwarded with the full raw reply stored as its message.
					baseback.setMessage(results);
				}
				// 返回结果
				((SetHandActivity) mContext).mHandler.obtainMessage(2, baseback)
						.sendToTarget();
			} catch (YamiException e) {
				// As in the profile fetch, only the two known error texts reach the activity, here
				// as message 2.
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					baseback = new BaseBack();
					baseback.setStatus(StatusUtil.status.get("9.01"));

					((SetHandActivity) mContext).mHandler.obtainMessage(2,
							baseback).sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					baseback = new BaseBack();
					baseback.setStatus(StatusUtil.status.get("9.02"));

					((SetHandActivity) mContext).mHandler.obtainMessage(2,
							baseback).sendToTarget();
				}
			}
		}
	}

}
