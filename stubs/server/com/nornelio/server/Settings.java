package com.nornelio.server;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import com.nornelio.server.ApiServer.ApiError;

/** /v1/set/updateAvatar, changePassword, receiveMail and /v1/feedback/post (api.md 6.1, 6.7). */
class Settings {

	private static final Pattern CJK = Pattern.compile("[\u4e00-\u9fa5]");

	static void register(ApiServer s) {
		// the image of part avatar (or the only part): 20017 empty, 20016 too big, 20015 not JPG/PNG/GIF
		s.route("/v1/set/updateAvatar", c -> {
			Store.User u = c.requireUser();
			ApiServer.Part part = c.file("avatar");
			List<ApiServer.Part> parts = c.files();
			if (part == null && parts.size() == 1)
				part = parts.get(0);
			if (part == null)
				throw new ApiError(20017);
			String key = c.store.addImage(part.bytes).key;
			synchronized (c.store) {
				u.avatar = key;
			}
			return Collections.singletonMap("Avatar", c.store.imageUrl(key));
		});
		// 20002 a wrong old password; the new one 6-16 characters (20008) without CJK (20009)
		s.route("/v1/set/changePassword", c -> {
			Store.User u = c.requireUser();
			String password = c.require("password"), newPassword = c.require("newPassword");
			synchronized (c.store) {
				if (!u.password.equals(password))
					throw new ApiError(20002);
				if (newPassword.length() < 6 || newPassword.length() > 16)
					throw new ApiError(20008);
				if (CJK.matcher(newPassword).find())
					throw new ApiError(20009);
				u.password = newPassword;
			}
			return null;
		});
		// "true" or "false"
		s.route("/v1/set/receiveMail", c -> {
			Store.User u = c.requireUser();
			String v = c.require("receiveMail");
			if (!v.equals("true") && !v.equals("false"))
				throw new ApiError(10004);
			synchronized (c.store) {
				u.receiveMail = Boolean.parseBoolean(v);
			}
			return null;
		});
		// token optional; the content comes with the device details before the user's text
		s.route("/v1/feedback/post", c -> {
			Store.User u = c.user();
			c.store.addFeedback(u == null ? 0 : u.id, c.require("content"));
			return null;
		});
	}
}
