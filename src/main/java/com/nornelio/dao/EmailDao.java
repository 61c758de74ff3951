/*
 * Fetches and saves a user's settings in the background for SetUserActivity: show reads user info
 * with a GET and Save posts mail-receiving settings with a POST, each on a new thread. Each
 * Runnable turns the HTTP outcome into an entity. When the reply or the error matches one of two
 * PrompUtil prompts, that entity carries only a mapped status; otherwise it is parsed from the
 * JSON. The result goes to the activity's mHandler under HANDEL2 or HANDEL1, so the stored context
 * must be that activity.
 */
package com.nornelio.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.http.HttpMethod;
import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.UserData;
import com.nornelio.ui.SetUserActivity;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.Map;

public class EmailDao {
	/**
	 * Read from the worker threads to reach the activity's handler. The casts require it to be a
	 * SetUserActivity, or a ClassCastException is thrown on the worker thread.
	 */
	Context mContext = null;
	
	public EmailDao(Context applicationContext) {
		mContext = applicationContext;
	}

	/**
	 * Returns at once. The map is kept by reference and read later on the new thread, so the
	 * caller should not change it after this call.
	 */
	public void show(Map<String, String> params) {
		People people = new People(params);
		Thread thread = new Thread(people);
		thread.start();

	}

	class People implements Runnable {
		Map<String, String> params = null;

		People(Map<String, String> params) {
			this.params = params;
		}

		@Override
		public void run() {
			HttpUtility httpUtility = HttpUtility.getInstance();

			try {
				String resultJson = httpUtility.executeNormalTask(
						HttpMethod.Get, "https://api.foodapp.example/v1/user/getinfo",
						params);
				UserData data = null;

				// A body equal to one of these prompt strings is not JSON, so it becomes a bare
				// UserData with a mapped status before Gson is reached.
				if (resultJson.equals(PrompUtil.promp.get("1.013"))) {

					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.01"));

				} else if (resultJson.equals(PrompUtil.promp.get("1.014"))) {

					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.02"));

				} else {

					Gson gson = new Gson();
					BaseBack back = gson.fromJson(resultJson, BaseBack.class);

					// The JSON is parsed twice: first as BaseBack to read the status, then as a
					// full UserData only when that status equals the status-map value for key
					// 0.00. Otherwise only status and errMsg are copied.
					if (back.getStatus() != StatusUtil.status.get("0.00").intValue()) {
						data = new UserData();
						data.setStatus(back.getStatus());
						data.setErrMsg(back.getErrMsg());

					} else {

						data = gson.fromJson(resultJson, UserData.class);

					}

				}
				((SetUserActivity) mContext).mHandler
						.obtainMessage(SetUserActivity.HANDEL2, data).sendToTarget();
			} catch (YamiException e) {
				// The same two prompt strings can arrive as the exception's error text and map to
				// the same statuses. An error matching neither posts nothing, so the activity gets
				// no HANDEL2 message.
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					UserData data = new UserData();
					data.setStatus(StatusUtil.status.get("9.01"));
					((SetUserActivity) mContext).mHandler
							.obtainMessage(SetUserActivity.HANDEL2, data).sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					UserData data = new UserData();
					data.setStatus(StatusUtil.status.get("9.02"));
					((SetUserActivity) mContext).mHandler
							.obtainMessage(SetUserActivity.HANDEL2, data).sendToTarget();
				}

			}

		}

	}

	public void Save(Map<String, String> params) {
		UserTo userTo = new UserTo(params);
		Thread thread = new Thread(userTo);
		thread.start();

	}

	class UserTo implements Runnable {
		Map<String, String> params = null;

		UserTo(Map<String, String> params) {
			this.params = params;

		}

		@Override
		public void run() {
			HttpUtility httpUtility = HttpUtility.getInstance();

			try {
				String resultJson = httpUtility.executeNormalTask(
						HttpMethod.Post,
						"https://api.foodapp.example/v1/set/receiveMail", params);

				BaseBack back = null;

				// Save posts a plain BaseBack and, unlike show, never checks its status, so the
				// activity must read the status itself.
				if (resultJson.equals(PrompUtil.promp.get("1.013"))) {

					back = new BaseBack();
					back.setStatus(StatusUtil.status.get("9.01"));

				} else if (resultJson.equals(PrompUtil.promp.get("1.014"))) {

					back = new BaseBack();
					back.setStatus(StatusUtil.status.get("9.02"));

				} else {

					Gson gson = new Gson();
					back = gson.fromJson(resultJson, BaseBack.class);

				}

				((SetUserActivity) mContext).mHandler.obtainMessage(SetUserActivity.HANDEL1, back)
						.sendToTarget();
			} catch (YamiException e) {
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.01"));
					((SetUserActivity) mContext).mHandler.obtainMessage(SetUserActivity.HANDEL1, data)
							.sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.02"));
					((SetUserActivity) mContext).mHandler.obtainMessage(SetUserActivity.HANDEL1, data)
							.sendToTarget();
				}

			}

		}

	}

}
