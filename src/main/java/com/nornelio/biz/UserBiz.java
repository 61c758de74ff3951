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

	public UserBiz(Context context) {
		this.context = context;
		request = new Request(context);
	}

	/**
	 * Returns the parsed list on success, or an AppVersionList holding only the status and errMsg.
	 */
	public AppVersionList update(double versionName) {
		String[] name = { "version", "Platform" };
		Object[] param = { versionName, "android" };
		AppVersionList list = null;
		BaseBack bb = callApi(name, param, "get",
				"https://api.foodapp.example/v1/other/update");
		if (bb != null) {
			if (bb.getErrMsg().equals(context.getResources().getString(R.string.success)))
				list = JsonUtil.jsonToBean(bb.getMessage(), AppVersionList.class);
			else {
				list = new AppVersionList();
				list.setStatus(bb.getStatus());
				list.setErrMsg(bb.getErrMsg());
			}
		}
		return list;
	}

	public UserData UserLogin(String Email, String Password) {
		UserData Data;
		String[] name = { "email", "password" };
		String[] param = { Email, Password };
		BaseBack bb = callApi(name, param, "post",
				"https://api.foodapp.example/v1/auth/login");
		// This instance is always replaced by one of the branches below.
		Data = new UserData();
		if (bb.getErrMsg().equals(context.getResources().getString(R.string.success)))
			Data = JsonUtil.jsonToBean(bb.getMessage(), UserData.class);
		else {
			Data = new UserData();
			Data.setStatus(bb.getStatus());
			Data.setData(null);
			Data.setErrMsg(bb.getErrMsg());
		}
		return Data;
	}

	public UserData UserRegister(User user) {
		String[] name = { "email", "nickName", "password" };
		String[] p = { user.getEmail(), user.getNickName(), user.getPassword() };
		BaseBack bb = callApi(name, p, "post",
				"https://api.foodapp.example/v1/auth/register");
		UserData Data = new UserData();
		if (bb.getErrMsg().equals(
				context.getResources().getString(R.string.success)))
			Data = JsonUtil.jsonToBean(bb.getMessage(), UserData.class);
		else {
			Data = new UserData();
			Data.setStatus(bb.getStatus());
			Data.setData(null);
			Data.setErrMsg(bb.getErrMsg());
		}
		return Data;
	}

	public UserData UserInfo(int UserId) {
		UserData Data;
		String[] name = { "userId" };
		Integer[] param = { UserId };
		BaseBack bb = callApi(name, param, "get",
				"https://api.foodapp.example/v1/user/getinfo");
		if (bb.getErrMsg().equals(context.getResources().getString(R.string.success)))
			Data = JsonUtil.jsonToBean(bb.getMessage(), UserData.class);
		else {
			Data = new UserData();
			Data.setStatus(bb.getStatus());
			Data.setData(null);
			Data.setErrMsg(bb.getErrMsg());
		}
		return Data;
	}


	public UserData UserSimpleInfo() {
		UserData Data = null;
		// No name or value arrays are sent; null is passed for both.
		BaseBack bb = callApi(null, null, "get",
				"https://api.foodapp.example/v1/user/getmeinfo");
		if (bb != null) {
			if (bb.getErrMsg().equals(context.getResources().getString(R.string.success)))
				Data = JsonUtil.jsonToBean(bb.getMessage(), UserData.class);
			else {
				Data = new UserData();
				Data.setStatus(bb.getStatus());
				Data.setData(null);
				Data.setErrMsg(bb.getErrMsg());
			}
		}
		return Data;
	}

	public LikeUser UserFollowList(int UserId, int page) {
		LikeUser lu;
		String[] name = { "userid", "page" };
		Integer[] param = { UserId, page };
		BaseBack bb = callApi(name, param, "get",
				"https://api.foodapp.example/v1/user/getFollowList");
		if (bb.getErrMsg().equals(context.getResources().getString(R.string.success)))
			lu = JsonUtil.jsonToBean(bb.getMessage(), LikeUser.class);
		else {
			lu = new LikeUser();
			lu.setStatus(bb.getStatus());
			lu.setData(null);
			lu.setErrMsg(bb.getErrMsg());
		}
		return lu;
	}

	public LikeUser UserFansList(int UserId, int page) {
		LikeUser lu;
		String[] name = { "userid", "page" };
		Integer[] param = { UserId, page };
		BaseBack bb = callApi(name, param, "get",
				"https://api.foodapp.example/v1/user/getFansList");
		// Success is tested against a fixed literal here, not R.string.success, so changing that
		// resource does not affect this method.
		if (bb.getErrMsg().equals("成功"))
			lu = JsonUtil.jsonToBean(bb.getMessage(), LikeUser.class);
		else {
			lu = new LikeUser();
			lu.setStatus(bb.getStatus());
			lu.setData(null);
			lu.setErrMsg(bb.getErrMsg());
		}
		return lu;
	}

	public BaseBack Follow(int UserId) {
		String[] name = { "userid" };
		Integer[] param = { UserId };
		BaseBack bb = callApi(name, param, "post",
				"https://api.foodapp.example/v1/user/follow");
		return bb;
	}

	public BaseBack UnFollow(int UserId) {
		String[] name = { "userid" };
		Integer[] param = { UserId };
		BaseBack bb = callApi(name, param, "post",
				"https://api.foodapp.example/v1/user/unfollow");
		return bb;
	}


	/**
	 * Skips callApi and posts the raw image bytes itself, sending the token of GlobalContext.user. A
	 * logged-in user must therefore be set first. setAddress changes the shared request's address,
	 * which affects later uses of the same request.
	 */
	public BaseBack UpdateAvatar(byte[] avatar) {
		BaseBack back;
		request.setAddress("https://api.foodapp.example/v1/set/updateAvatar");
		String[] Name = { "avatar" };
		String json = request.doImagePost(Name, avatar,
				GlobalContext.user.getToKen());
		back = JsonUtil.jsonToBean(json, BaseBack.class);
		// Keeps the raw JSON reply as the message, so callers can parse fields that BaseBack does
		// not map.
		back.setMessage(json);
		return back;
	}

	public BaseBack UpdateProFile(User user) {
		String[] name = { "nickName", "introduction", "Gender", "birthday",
				"constellation", "cityid", "ageVisibility" };
		// Order must match name above: nickName, introduction, Gender, birthday, constellation,
		// cityid, ageVisibility.
		Object[] p = { user.getNickName(), user.getIntroduction(),
				user.getGender(), user.getBirthday(),
				user.getConstellation(), user.getCityId(),
				user.isAgeVisibility() };
		BaseBack bb = callApi(name, p, "post",
				"https://api.foodapp.example/v1/set/UpdateProfile");
		Log.i("taa", bb.getMessage());
		return bb;
	}

	public BaseBack ChangePassword(String password, String newPassword) {
		String[] name = { "password", "newPassword" };
		String[] p = { password, newPassword };
		BaseBack bb = callApi(name, p, "post",
				"https://api.foodapp.example/v1/set/changePassword");
		return bb;
	}

	public BaseBack ReceiveMail(boolean check) {
		String[] name = { "receiveMail" };
		Boolean[] p = { check };
		BaseBack bb = callApi(name, p, "post",
				"https://api.foodapp.example/v1/set/receiveMail");
		return bb;
	}

	public BaseBack BindSync(String syncService, boolean active) {
		// syncService is sent under the key "connectId".
		String[] name = { "connectId", "sync" };
		Object[] p = { syncService, active };
		BaseBack bb = callApi(name, p, "post",
				"https://api.foodapp.example/v1/set/bindSync");
		return bb;
	}

}
