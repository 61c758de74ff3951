/*
 * Loads a user's profile for FriendActivity on a new thread. MeInfo starts PersonSo, which sends a
 * GET with the id and turns the reply into a UserData. That object holds only a status for the two
 * known prompts or a non-success status, and is fully parsed otherwise. It is then posted to the
 * activity's mHandler.
 */
package com.nornelio.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.http.HttpMethod;
import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.UserData;
import com.nornelio.ui.FriendActivity;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.HashMap;
import java.util.Map;

public class FriendDao {
	/**
	 * Cast to FriendActivity on the worker thread, so the constructor must receive that activity
	 * or delivery throws ClassCastException.
	 */
	Context mContext = null;

	public FriendDao(Context applicationContext) {
		mContext = applicationContext;
	}
	
	public void MeInfo(int userid) {
		PersonSo personSo = new PersonSo(userid);
		Thread thread =new Thread(personSo);
		thread.start();
	}

	public class PersonSo implements Runnable{
		int userId = 0;
		public PersonSo(int userId) {
			this.userId =userId;
		}
		
		@Override
		public void run() {
		
			Map<String, String> params = new HashMap<String, String>();
			// The key is lowercase userid, so userId 42 is sent as userid=42.
			params.put("userid",userId+"");
			HttpUtility httpUtility = HttpUtility.getInstance();

			try {
				String resultJson = httpUtility.executeNormalTask(
						HttpMethod.Get, "https://api.foodapp.example/v1/user/getinfo",
						params);
				UserData data = null;

				if (resultJson.equals(PrompUtil.promp.get("1.013"))) {

					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.01"));

				} else if (resultJson.equals(PrompUtil.promp.get("1.014"))) {

					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.02"));

				} else {

					Gson gson = new Gson();
					BaseBack back = gson.fromJson(resultJson, BaseBack.class);
					if (back.getStatus() != StatusUtil.status.get("0.00").intValue()) {
						data = new UserData();
						data.setStatus(back.getStatus());
						data.setErrMsg(back.getErrMsg());

					} else {

						data = gson.fromJson(resultJson, UserData.class);

					}

				}

				((FriendActivity) mContext).mHandler.obtainMessage(1, data)
						.sendToTarget();
			} catch (YamiException e) {
				// Errors matching neither prompt post no message, so the activity waits without a
				// reply.
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					UserData data = new UserData();
					data.setStatus(StatusUtil.status.get("9.01"));
					((FriendActivity) mContext).mHandler.obtainMessage(1,
							data).sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					UserData data = new UserData();
					data.setStatus(StatusUtil.status.get("9.02"));
					((FriendActivity) mContext).mHandler.obtainMessage(1,
							data).sendToTarget();
				}

			}
		}
		
	}

}
