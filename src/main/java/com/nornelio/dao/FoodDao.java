/*
 * Runs the food detail screen's network calls for CuisineSeeActivity, each public method starting
 * a new thread with a Runnable that captures its arguments. The read tasks (ShopSo, FoodSo,
 * PersonSo) issue a GET and map two known prompt replies to status-only entities. Otherwise they
 * parse the JSON, filling the full entity only when the status equals the status-map value for key
 * 0.00. The write tasks (LikeTo, UnLikeTo, CommentTo) issue a POST and forward the parsed BaseBack
 * unchecked. Every task posts to the activity's mHandler with its own what code, HANDEL1 to
 * HANDEL6, and the activity tells replies apart by that code alone.
 */
package com.nornelio.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.http.HttpMethod;
import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.FoodData;
import com.nornelio.entity.ShopData;
import com.nornelio.entity.UserData;
import com.nornelio.ui.CuisineSeeActivity;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.HashMap;
import java.util.Map;

public class FoodDao {
	/**
	 * Must be a CuisineSeeActivity. Every Runnable casts it to reach mHandler, and a different
	 * context fails with ClassCastException on the worker thread.
	 */
	Context mContext;

	public FoodDao(Context mContext) {

		this.mContext = mContext;

	}

	/**
	 * Each call starts an independent thread with no ordering between calls, so two requests may
	 * post their replies in either order; the activity separates them only by message code.
	 */
	public void Food(int userId, int foodId) {
		FoodSo foodSo = new FoodSo(userId, foodId);
		Thread thread = new Thread(foodSo);
		thread.start();

	}

	public void User(int userid) {
		PersonSo personSo = new PersonSo(userid);
		Thread thread = new Thread(personSo);
		thread.start();

	}

	/**
	 * Arguments come as message, foodId, userId, while Like and UnLike take userId first. Swapping
	 * the two ints still compiles but sends each id under the other's key.
	 */
	public void Comment(String message, int foodId, int userId) {
		CommentTo commentTo = new CommentTo(message, foodId, userId);
		Thread thread = new Thread(commentTo);
		thread.start();

	}

	public void Like(int userId, int foodId) {
		LikeTo likeTo = new LikeTo(userId, foodId);
		Thread thread = new Thread(likeTo);
		thread.start();

	}

	public void UnLike(int userId, int foodId) {
		UnLikeTo likeTo = new UnLikeTo(userId, foodId);
		Thread thread = new Thread(likeTo);
		thread.start();

	}

	public void Shop(int shopid) {

		ShopSo shopso = new ShopSo(shopid);
		Thread thread = new Thread(shopso);
		thread.start();

	}

	/**
	 * Fetches one shop and delivers a ShopData under HANDEL1.
	 */
	public class ShopSo implements Runnable {
		int shopId = 0;

		public ShopSo(int shopId) {
			this.shopId = shopId;

		}

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			// Ints become strings by concatenation, so shopId 7 is sent as the value "7" under key
			// shopId.
			params.put("shopId", shopId + "");
			HttpUtility httpUtility = HttpUtility.getInstance();

			try {
				String resultJson = httpUtility.executeNormalTask(
						HttpMethod.Get, "https://api.foodapp.example/v1/shop/getInfo",
						params);
				ShopData data = null;

				// The reply is compared to the prompt strings before any parsing, since those
				// replies are not JSON. A match yields a ShopData holding only the mapped status.
				if (resultJson.equals(PrompUtil.promp.get("1.013"))) {

					data = new ShopData();
					data.setStatus(StatusUtil.status.get("9.01"));

				} else if (resultJson.equals(PrompUtil.promp.get("1.014"))) {

					data = new ShopData();
					data.setStatus(StatusUtil.status.get("9.02"));

				} else {

					Gson gson = new Gson();
					BaseBack back = gson.fromJson(resultJson, BaseBack.class);
					// StatusUtil.status holds Integer values, and intValue unboxes one for the int
					// comparison. A non-matching status keeps the server's status and errMsg but
					// leaves the other ShopData fields unset.
					if (back.getStatus() != StatusUtil.status.get("0.00").intValue()) {
						data = new ShopData();
						data.setStatus(back.getStatus());
						data.setErrMsg(back.getErrMsg());

					} else {

						data = gson.fromJson(resultJson, ShopData.class);

					}

				}
				((CuisineSeeActivity) mContext).mHandler.obtainMessage(CuisineSeeActivity.HANDEL1, data)
						.sendToTarget();
			} catch (YamiException e) {
				// Errors thrown by executeNormalTask are matched against the same two prompts. Any
				// other error posts no message, so the activity receives no HANDEL1 reply for this
				// request.
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					ShopData data = new ShopData();
					data.setStatus(StatusUtil.status.get("9.01"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(CuisineSeeActivity.HANDEL1,
							data).sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					ShopData data = new ShopData();
					data.setStatus(StatusUtil.status.get("9.02"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(CuisineSeeActivity.HANDEL1,
							data).sendToTarget();
				}

			}

		}

	}

	/**
	 * Fetches one food item for a user and delivers a FoodData under HANDEL2, following the same
	 * branches as ShopSo.
	 */
	class FoodSo implements Runnable {
		int userId, foodId;

		public FoodSo(int userId, int foodId) {
			this.userId = userId;
			this.foodId = foodId;
		}

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			// These keys are lowercase userid and foodid, while LikeTo, UnLikeTo and CommentTo
			// send userId and foodId. Each spelling must match what its own endpoint reads.
			params.put("userid", userId + "");
			params.put("foodid", foodId + "");
			HttpUtility httpUtility = HttpUtility.getInstance();

			try {
				String resultJson = httpUtility.executeNormalTask(
						HttpMethod.Get, "https://api.foodapp.example/v1/food/getinfo",
						params);
				FoodData data = null;

				if (resultJson.equals(PrompUtil.promp.get("1.013"))) {

					data = new FoodData();
					data.setStatus(StatusUtil.status.get("9.01"));

				} else if (resultJson.equals(PrompUtil.promp.get("1.014"))) {

					data = new FoodData();
					data.setStatus(StatusUtil.status.get("9.02"));

				} else {

					Gson gson = new Gson();
					BaseBack back = gson.fromJson(resultJson, BaseBack.class);
					if (back.getStatus() != StatusUtil.status.get("0.00").intValue()) {
						data = new FoodData();
						data.setStatus(back.getStatus());
						data.setErrMsg(back.getErrMsg());

					} else {

						data = gson.fromJson(resultJson, FoodData.class);

					}

				}
				((CuisineSeeActivity) mContext).mHandler.obtainMessage(CuisineSeeActivity.HANDEL2, data)
						.sendToTarget();
			} catch (YamiException e) {
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					FoodData data = new FoodData();
					data.setStatus(StatusUtil.status.get("9.01"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(CuisineSeeActivity.HANDEL2,
							data).sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					FoodData data = new FoodData();
					data.setStatus(StatusUtil.status.get("9.02"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(CuisineSeeActivity.HANDEL2,
							data).sendToTarget();
				}

			}

		}

	}

	/**
	 * Fetches a user profile through the same getinfo path as EmailDao and FriendDao, but posts
	 * the UserData under HANDEL3 to CuisineSeeActivity.
	 */
	class PersonSo implements Runnable {
		int userid = 0;

		public PersonSo(int userid) {
			this.userid = userid;

		}

		@Override
		public void run() {
			HttpUtility httpUtility = HttpUtility.getInstance();
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", userid + "");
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
				((CuisineSeeActivity) mContext).mHandler.obtainMessage(CuisineSeeActivity.HANDEL3, data)
						.sendToTarget();
			} catch (YamiException e) {
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					UserData data = new UserData();
					data.setStatus(StatusUtil.status.get("9.01"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(CuisineSeeActivity.HANDEL3,
							data).sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					UserData data = new UserData();
					data.setStatus(StatusUtil.status.get("9.02"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(CuisineSeeActivity.HANDEL3,
							data).sendToTarget();
				}

			}

		}

	}

	/**
	 * Posts a like. The BaseBack goes to HANDEL4 without a status check, so the activity decides
	 * success from its status field.
	 */
	public class LikeTo implements Runnable {
		int userId = 0;
		int foodId = 0;

		public LikeTo(int userId, int foodId) {
			this.userId = userId;
			this.foodId = foodId;
		}

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId + "");
			params.put("foodId", foodId + "");

			HttpUtility httpUtility = HttpUtility.getInstance();

			try {
				String resultJson = httpUtility.executeNormalTask(
						HttpMethod.Post, "https://api.foodapp.example/v1/food/like",
						params);

				BaseBack back = null;

				if (resultJson.equals(PrompUtil.promp.get("1.013"))) {

					back = new BaseBack();
					back.setStatus(StatusUtil.status.get("9.01"));

				} else if (resultJson.equals(PrompUtil.promp.get("1.014"))) {

					back = new BaseBack();
					back.setStatus(StatusUtil.status.get("9.02"));

				} else {

					Gson gson = new Gson();
					// Any JSON body is forwarded as parsed, including one carrying a non-success
					// status and errMsg.
					back = gson.fromJson(resultJson, BaseBack.class);

				}

				((CuisineSeeActivity) mContext).mHandler.obtainMessage(CuisineSeeActivity.HANDEL4, back)
						.sendToTarget();
			} catch (YamiException e) {
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.01"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(CuisineSeeActivity.HANDEL4,
							data).sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.02"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(CuisineSeeActivity.HANDEL4,
							data).sendToTarget();
				}

			}

		}

	}

	/**
	 * Posts a comment and delivers the BaseBack under HANDEL6 with the same unchecked handling as
	 * LikeTo.
	 */
	public class CommentTo implements Runnable {
		String message = "";
		int userId = 0;
		int foodId;

		public CommentTo(String message, int foodId, int userId) {
			this.message = message;
			this.foodId = foodId;
			this.userId = userId;
		}

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId + "");
			params.put("foodId", foodId + "");
			// Concatenating with an empty string turns a null message into the text "null" instead
			// of leaving the key out.
			params.put("message", message + "");
			HttpUtility httpUtility = HttpUtility.getInstance();

			try {
				String resultJson = httpUtility.executeNormalTask(
						HttpMethod.Post,
						"https://api.foodapp.example/v1/comment/post", params);

				BaseBack back = null;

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

				((CuisineSeeActivity) mContext).mHandler.obtainMessage(CuisineSeeActivity.HANDEL6, back)
						.sendToTarget();
			} catch (YamiException e) {
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.01"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(CuisineSeeActivity.HANDEL6,
							data).sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.02"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(CuisineSeeActivity.HANDEL6,
							data).sendToTarget();
				}

			}

		}

	}

	/**
	 * Sends to the unLike path with the same parameters as LikeTo. Its reply goes to HANDEL5, not
	 * HANDEL4, so the activity can tell the two apart.
	 */
	public class UnLikeTo implements Runnable {
		int userId = 0;
		int foodId = 0;

		public UnLikeTo(int userId, int foodId) {
			this.userId = userId;
			this.foodId = foodId;
		}

		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId + "");
			params.put("foodId", foodId + "");

			HttpUtility httpUtility = HttpUtility.getInstance();

			try {
				String resultJson = httpUtility.executeNormalTask(
						HttpMethod.Post, "https://api.foodapp.example/v1/food/unLike",
						params);

				BaseBack back = null;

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

				((CuisineSeeActivity) mContext).mHandler.obtainMessage(CuisineSeeActivity.HANDEL5, back)
						.sendToTarget();
			} catch (YamiException e) {
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.01"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(CuisineSeeActivity.HANDEL5,
							data).sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.02"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(CuisineSeeActivity.HANDEL5,
							data).sendToTarget();
				}

			}

		}

	}

}
