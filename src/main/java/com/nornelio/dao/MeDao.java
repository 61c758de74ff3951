/*
 * Fetches one user's profile on a background thread and delivers the result to MeActivity2's
 * handler as message what 1. MeInfo starts a MeSo runnable, whose run sends a GET with the user
 * id. Two fixed prompt texts coming back from HttpUtility become a UserData with a fixed status.
 * Any other body is parsed as BaseBack to read its status, and is parsed as a full UserData only
 * when that status matches. The activity's mHandler is the only shared state.
 */
package com.nornelio.dao;

import android.os.Message;

import com.google.gson.Gson;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.http.HttpMethod;
import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.UserData;
import com.nornelio.ui.MeActivity2;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.HashMap;
import java.util.Map;

public class MeDao {
	/**
	 * The activity whose public mHandler receives every result; worker threads read it, so it must
	 * stay set for as long as requests can still finish.
	 */
	MeActivity2 mContext = null;

	public MeDao(MeActivity2 context) {
		mContext = context;
	}

	/**
	 * Returns at once without blocking; the UserData arrives later as message what 1 on the
	 * handler's thread.
	 */
	public void MeInfo(int userid) {
		MeSo meSo = new MeSo(userid);
		Thread thread = new Thread(meSo);
		thread.start();
	}

	public class MeSo implements Runnable {
		int userId = 0;

		public MeSo(int userId) {
			super();
			this.userId = userId;
		}

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", userId + "");
			HttpUtility httpUtility = HttpUtility.getInstance();
			try {
				String data = httpUtility.executeNormalTask(HttpMethod.Get, "https://api.service.example/v1/user/getinfo", params);
				UserData userData = null;
				// HttpUtility may return the prompt text under key 1.013 or 1.014 instead of JSON;
				// each maps to its own status (9.01 or 9.02) with no parsing.
				if (data.equals(PrompUtil.promp.get("1.013"))) {
					userData = new UserData();
					userData.setStatus(StatusUtil.status.get("9.01"));
				} else if (data.equals(PrompUtil.promp.get("1.014"))) {
					userData = new UserData();
					userData.setStatus(StatusUtil.status.get("9.02"));
				} else {
					Gson gson = new Gson();
					BaseBack baseData = gson.fromJson(data, BaseBack.class);
					// The BaseBack parse reads the status from any body. When the status differs
					// from the one under 0.00, only status and errMsg are copied, so the full
					// UserData parse happens only for that one status.
					if (baseData.getStatus() != StatusUtil.status.get("0.00")) {
						userData = new UserData();
						userData.setStatus(baseData.getStatus());
						userData.setErrMsg(baseData.getErrMsg());
					} else {
						userData = gson.fromJson(data, UserData.class);
					}
				}

				Message msg = mContext.mHandler.obtainMessage(1, userData);
				msg.sendToTarget();
			} catch (YamiException e) {
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					UserData userData = new UserData();
					userData.setStatus(StatusUtil.status.get("9.01"));
					Message msg = mContext.mHandler.obtainMessage(1, userData);
					msg.sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					UserData userData = new UserData();
					userData.setStatus(StatusUtil.status.get("9.02"));
					Message msg = mContext.mHandler.obtainMessage(1, userData);
					msg.sendToTarget();
				}
			}
		}
	}

}
