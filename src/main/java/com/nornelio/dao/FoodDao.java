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
	Context mContext;

	public FoodDao(Context mContext) {

		this.mContext = mContext;

	}

	public void Food(int userp, int foodp) {
		FoodSo foodSo = new FoodSo(userp, foodp);
		Thread thread = new Thread(foodSo);
		thread.start();

	}

	public void User(int userid) {
		PersonSo personSo = new PersonSo(userid);
		Thread thread = new Thread(personSo);
		thread.start();

	}

	public void Comment(String commentCo, int foodp, int userp) {
		CommentTo commentTo = new CommentTo(commentCo, foodp, userp);
		Thread thread = new Thread(commentTo);
		thread.start();

	}

	public void Like(int userp, int foodp) {
		LikeTo likeTo = new LikeTo(userp, foodp);
		Thread thread = new Thread(likeTo);
		thread.start();

	}

	public void UnLike(int userp, int foodp) {
		UnLikeTo likeTo = new UnLikeTo(userp, foodp);
		Thread thread = new Thread(likeTo);
		thread.start();

	}

	public void Shop(int shopid) {

		ShopSo shopso = new ShopSo(shopid);
		Thread thread = new Thread(shopso);
		thread.start();

	}

	public class ShopSo implements Runnable {
		int shopp = 0;

		public ShopSo(int shopp) {
			this.shopp = shopp;

		}

		@Override
		public void run() {
			Map<String, String> pamar = new HashMap<String, String>();
			pamar.put("shopId", shopp + "");
			HttpUtility httpUtility = HttpUtility.getInstance();

			try {
				String resultJson = httpUtility.executeNormalTask(
						HttpMethod.Get, "https://api.foodapp.example/v1/shop/getInfo",
						pamar);
				ShopData data = null;

				if (resultJson.equals(PrompUtil.promp.get("1.013"))) {

					data = new ShopData();
					data.setStatus(StatusUtil.status.get("9.01"));

				} else if (resultJson.equals(PrompUtil.promp.get("1.014"))) {

					data = new ShopData();
					data.setStatus(StatusUtil.status.get("9.02"));

				} else {

					Gson gson = new Gson();
					BaseBack back = gson.fromJson(resultJson, BaseBack.class);
					if (back.getStatus() != StatusUtil.status.get("0.00").intValue()) {
						data = new ShopData();
						data.setStatus(back.getStatus());
						data.setErrMsg(back.getErrMsg());

					} else {

						data = gson.fromJson(resultJson, ShopData.class);

					}

				}
				((CuisineSeeActivity) mContext).mHandler.obtainMessage(1, data)
						.sendToTarget();
			} catch (YamiException e) {
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					ShopData data = new ShopData();
					data.setStatus(StatusUtil.status.get("9.01"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(1,
							data).sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					ShopData data = new ShopData();
					data.setStatus(StatusUtil.status.get("9.02"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(1,
							data).sendToTarget();
				}

			}

		}

	}

	class FoodSo implements Runnable {
		int userp, foodp;

		public FoodSo(int userp, int foodp) {
			this.userp = userp;
			this.foodp = foodp;
		}

		@Override
		public void run() {
			Map<String, String> pamar = new HashMap<String, String>();
			pamar.put("userid", userp + "");
			pamar.put("foodid", foodp + "");
			HttpUtility httpUtility = HttpUtility.getInstance();

			try {
				String resultJson = httpUtility.executeNormalTask(
						HttpMethod.Get, "https://api.foodapp.example/v1/food/getinfo",
						pamar);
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
				((CuisineSeeActivity) mContext).mHandler.obtainMessage(2, data)
						.sendToTarget();
			} catch (YamiException e) {
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					FoodData data = new FoodData();
					data.setStatus(StatusUtil.status.get("9.01"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(2,
							data).sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					FoodData data = new FoodData();
					data.setStatus(StatusUtil.status.get("9.02"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(2,
							data).sendToTarget();
				}

			}

		}

	}

	class PersonSo implements Runnable {
		int userid = 0;

		public PersonSo(int userid) {
			this.userid = userid;

		}

		@Override
		public void run() {
			HttpUtility httpUtility = HttpUtility.getInstance();
			Map<String, String> pamar = new HashMap<String, String>();
			pamar.put("userid", userid + "");
			try {
				String resultJson = httpUtility.executeNormalTask(
						HttpMethod.Get, "https://api.foodapp.example/v1/user/getinfo",
						pamar);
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
				((CuisineSeeActivity) mContext).mHandler.obtainMessage(3, data)
						.sendToTarget();
			} catch (YamiException e) {
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					UserData data = new UserData();
					data.setStatus(StatusUtil.status.get("9.01"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(3,
							data).sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					UserData data = new UserData();
					data.setStatus(StatusUtil.status.get("9.02"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(3,
							data).sendToTarget();
				}

			}

		}

	}

	public class LikeTo implements Runnable {
		int userp = 0;
		int foodp = 0;

		public LikeTo(int userp, int foodp) {
			this.userp = userp;
			this.foodp = foodp;
		}

		@Override
		public void run() {
			Map<String, String> pamar = new HashMap<String, String>();
			pamar.put("userId", userp + "");
			pamar.put("foodId", foodp + "");

			HttpUtility httpUtility = HttpUtility.getInstance();

			try {
				String resultJson = httpUtility.executeNormalTask(
						HttpMethod.Post, "https://api.foodapp.example/v1/food/like",
						pamar);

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

				((CuisineSeeActivity) mContext).mHandler.obtainMessage(4, back)
						.sendToTarget();
			} catch (YamiException e) {
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.01"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(4,
							data).sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.02"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(4,
							data).sendToTarget();
				}

			}

		}

	}

	public class CommentTo implements Runnable {
		String commentCo = "";
		int userp = 0;
		int foodp;

		public CommentTo(String commentCo, int foodp, int userp) {
			this.commentCo = commentCo;
			this.foodp = foodp;
			this.userp = userp;
		}

		@Override
		public void run() {
			Map<String, String> pamar = new HashMap<String, String>();
			pamar.put("userId", userp + "");
			pamar.put("foodId", foodp + "");
			pamar.put("message", commentCo + "");
			HttpUtility httpUtility = HttpUtility.getInstance();

			try {
				String resultJson = httpUtility.executeNormalTask(
						HttpMethod.Post,
						"https://api.foodapp.example/v1/comment/post", pamar);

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

				((CuisineSeeActivity) mContext).mHandler.obtainMessage(6, back)
						.sendToTarget();
			} catch (YamiException e) {
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.01"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(6,
							data).sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.02"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(6,
							data).sendToTarget();
				}

			}

		}

	}

	public class UnLikeTo implements Runnable {
		int userp = 0;
		int foodp = 0;

		public UnLikeTo(int userp, int foodp) {
			this.userp = userp;
			this.foodp = foodp;
		}

		@Override
		public void run() {
			Map<String, String> pamar = new HashMap<String, String>();
			pamar.put("userId", userp + "");
			pamar.put("foodId", foodp + "");

			HttpUtility httpUtility = HttpUtility.getInstance();

			try {
				String resultJson = httpUtility.executeNormalTask(
						HttpMethod.Post, "https://api.foodapp.example/v1/food/unLike",
						pamar);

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

				((CuisineSeeActivity) mContext).mHandler.obtainMessage(5, back)
						.sendToTarget();
			} catch (YamiException e) {
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.01"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(5,
							data).sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					BaseBack data = new BaseBack();
					data.setStatus(StatusUtil.status.get("9.02"));
					((CuisineSeeActivity) mContext).mHandler.obtainMessage(5,
							data).sendToTarget();
				}

			}

		}

	}

}
