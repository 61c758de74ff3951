/*
 * Wraps the app's account, profile, follow and settings endpoints on top of the inherited callApi.
 * Most query methods compare the response errMsg with the R.string.success text. They then either
 * parse the message JSON into AppVersionList, UserData or LikeUser, or return an empty object that
 * carries only status and errMsg. Action methods such as Follow, ChangePassword and BindSync
 * return callApi's BaseBack unchanged. UpdateAvatar alone talks to the Request directly, uploading
 * image bytes.
 */
package com.nornelio.biz;

import android.content.Context;
import android.util.Log;

import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.entity.AppVersionList;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.LikeUser;
import com.nornelio.entity.User;
import com.nornelio.entity.UserData;
import com.nornelio.internet.Request;
import com.nornelio.util.JsonUtil;

/**
 * User and settings endpoints. Each name array is paired index-for-index with its value array in
 * the callApi call.
 */
public class UserBiz extends BaseBiz {

	/**
	 * Each UserBiz builds its own Request, so the address that UpdateAvatar sets on it is confined
	 * to this instance.
	 */
	public UserBiz(Context context) {
		this.context = context;
		request = new Request(context);
	}

	/**
	 * Returns the parsed list on success, or an AppVersionList holding only the status and errMsg.
	 */
	public AppVersionList update(double versionName) {
		// The version is sent as a double, for example 1.2 together with Platform "android".
		String[] name = { "version", "Platform" };
		Object[] param = { versionName, "android" };
		AppVersionList list = null;
		BaseBack back = callApi(name, param, "get",
				"https://api.foodapp.example/v1/other/update");
		// If callApi returns null, list stays null, so callers must test the result for null
		// before reading its status.
		if (back != null) {
			if (back.getErrMsg().equals(context.getResources().getString(R.string.success)))
				list = JsonUtil.jsonToBean(back.getMessage(), AppVersionList.class);
			else {
				list = new AppVersionList();
				list.setStatus(back.getStatus());
				list.setErrMsg(back.getErrMsg());
			}
		}
		return list;
	}

	/**
	 * Email and password go as the "email" and "password" fields of a post request; the caller
	 * gets UserData that is either parsed or carries the failure status.
	 */
	public UserData UserLogin(String Email, String Password) {
		UserData Data;
		String[] name = { "email", "password" };
		String[] param = { Email, Password };
		BaseBack back = callApi(name, param, "post",
				"https://api.foodapp.example/v1/auth/login");
		Data = new UserData();
		if (back.getErrMsg().equals(context.getResources().getString(R.string.success)))
			Data = JsonUtil.jsonToBean(back.getMessage(), UserData.class);
		else {
			Data = new UserData();
			Data.setStatus(back.getStatus());
			Data.setData(null);
			Data.setErrMsg(back.getErrMsg());
		}
		return Data;
	}

	/**
	 * Only email, nickname and password are taken from user; every other User field is ignored
	 * here.
	 */
	public UserData UserRegister(User user) {
		String[] name = { "email", "nickName", "password" };
		String[] param = { user.getEmail(), user.getNickName(), user.getPassword() };
		BaseBack back = callApi(name, param, "post",
				"https://api.foodapp.example/v1/auth/register");
		UserData Data = new UserData();
		if (back.getErrMsg().equals(
				context.getResources().getString(R.string.success)))
			Data = JsonUtil.jsonToBean(back.getMessage(), UserData.class);
		else {
			Data = new UserData();
			Data.setStatus(back.getStatus());
			Data.setData(null);
			Data.setErrMsg(back.getErrMsg());
		}
		return Data;
	}

	/**
	 * The key is spelled "userId" here but "userid" in the follow, fans and follow-toggle calls.
	 * Each call sends exactly the spelling in its name array, so changing the case changes the
	 * request.
	 */
	public UserData UserInfo(int UserId) {
		UserData Data;
		String[] name = { "userId" };
		Integer[] param = { UserId };
		BaseBack back = callApi(name, param, "get",
				"https://api.foodapp.example/v1/user/getinfo");
		if (back.getErrMsg().equals(context.getResources().getString(R.string.success)))
			Data = JsonUtil.jsonToBean(back.getMessage(), UserData.class);
		else {
			Data = new UserData();
			Data.setStatus(back.getStatus());
			Data.setData(null);
			Data.setErrMsg(back.getErrMsg());
		}
		return Data;
	}


	public UserData UserSimpleInfo() {
		UserData Data = null;
		// No name or value arrays are sent; null is passed for both.
		BaseBack back = callApi(null, null, "get",
				"https://api.foodapp.example/v1/user/getmeinfo");
		// A null back leaves Data null, so callers must check for null as well as for the status.
		if (back != null) {
			if (back.getErrMsg().equals(context.getResources().getString(R.string.success)))
				Data = JsonUtil.jsonToBean(back.getMessage(), UserData.class);
			else {
				Data = new UserData();
				Data.setStatus(back.getStatus());
				Data.setData(null);
				Data.setErrMsg(back.getErrMsg());
			}
		}
		return Data;
	}

	public LikeUser UserFollowList(int UserId, int page) {
		LikeUser likeUser;
		String[] name = { "userid", "page" };
		// page is passed through as given; no bounds or default are applied here.
		Integer[] param = { UserId, page };
		BaseBack back = callApi(name, param, "get",
				"https://api.foodapp.example/v1/user/getFollowList");
		if (back.getErrMsg().equals(context.getResources().getString(R.string.success)))
			likeUser = JsonUtil.jsonToBean(back.getMessage(), LikeUser.class);
		else {
			likeUser = new LikeUser();
			likeUser.setStatus(back.getStatus());
			likeUser.setData(null);
			likeUser.setErrMsg(back.getErrMsg());
		}
		return likeUser;
	}

	public LikeUser UserFansList(int UserId, int page) {
		LikeUser likeUser;
		String[] name = { "userid", "page" };
		Integer[] param = { UserId, page };
		BaseBack back = callApi(name, param, "get",
				"https://api.foodapp.example/v1/user/getFansList");
		// Success is detected by comparing errMsg with a literal written in this method, not with
		// the R.string.success resource used by the other queries. The two agree only while that
		// resource holds the same text.
		if (back.getErrMsg().equals("成功"))
			likeUser = JsonUtil.jsonToBean(back.getMessage(), LikeUser.class);
		else {
			likeUser = new LikeUser();
			likeUser.setStatus(back.getStatus());
			likeUser.setData(null);
			likeUser.setErrMsg(back.getErrMsg());
		}
		return likeUser;
	}

	/**
	 * Returns the raw BaseBack; the caller decides from its errMsg whether the follow took effect.
	 */
	public BaseBack Follow(int UserId) {
		String[] name = { "userid" };
		Integer[] param = { UserId };
		BaseBack back = callApi(name, param, "post",
				"https://api.foodapp.example/v1/user/follow");
		return back;
	}

	public BaseBack UnFollow(int UserId) {
		String[] name = { "userid" };
		Integer[] param = { UserId };
		BaseBack back = callApi(name, param, "post",
				"https://api.foodapp.example/v1/user/unfollow");
		return back;
	}


	/**
	 * Skips callApi and posts the raw image bytes itself, sending the token of GlobalContext.user. A
	 * logged-in user must therefore be set first. setAddress changes the shared request's address,
	 * which affects later uses of the same request.
	 */
	public BaseBack UpdateAvatar(byte[] avatar) {
		BaseBack back;
		request.setAddress("https://api.foodapp.example/v1/set/updateAvatar");
		String[] name = { "avatar" };
		String json = request.doImagePost(name, avatar,
				GlobalContext.user.getToKen());
		// The parsed object also keeps the full raw JSON in message.
		back = JsonUtil.jsonToBean(json, BaseBack.class);
		back.setMessage(json);
		return back;
	}

	public BaseBack UpdateProFile(User user) {
		String[] name = { "nickName", "introduction", "Gender", "birthday",
				"constellation", "cityid", "ageVisibility" };
		// Values line up by position with name: Gender comes from getGender, cityid from
		// getCityId, and ageVisibility is the boolean from isAgeVisibility.
		Object[] param = { user.getNickName(), user.getIntroduction(),
				user.getGender(), user.getBirthday(),
				user.getConstellation(), user.getCityId(),
				user.isAgeVisibility() };
		BaseBack back = callApi(name, param, "post",
				"https://api.foodapp.example/v1/set/UpdateProfile");
		// Logs the response message under the tag "taa" before returning it.
		Log.i("taa", back.getMessage());
		return back;
	}

	/**
	 * Sends both the current and the new password; the result is not parsed, so the caller reads
	 * errMsg to learn whether the change was accepted.
	 */
	public BaseBack ChangePassword(String password, String newPassword) {
		String[] name = { "password", "newPassword" };
		String[] param = { password, newPassword };
		BaseBack back = callApi(name, param, "post",
				"https://api.foodapp.example/v1/set/changePassword");
		return back;
	}

	public BaseBack ReceiveMail(boolean check) {
		String[] name = { "receiveMail" };
		Boolean[] param = { check };
		BaseBack back = callApi(name, param, "post",
				"https://api.foodapp.example/v1/set/receiveMail");
		return back;
	}

	/**
	 * syncService is sent under the key "connectId" and active under "sync", so the request keys
	 * differ from the parameter names.
	 */
	public BaseBack BindSync(String syncService, boolean active) {
		String[] name = { "connectId", "sync" };
		Object[] param = { syncService, active };
		BaseBack back = callApi(name, param, "post",
				"https://api.foodapp.example/v1/set/bindSync");
		return back;
	}

}
