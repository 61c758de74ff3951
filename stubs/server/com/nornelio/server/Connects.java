package com.nornelio.server;

import java.util.Map;
import java.util.UUID;

import com.nornelio.server.ApiServer.ApiError;

/** /v1/connect/*: signing in and up with a third-party account, a platform (openKey) and an openid (api.md 6.7). */
class Connects {

	static void register(ApiServer s) {
		// 20010 an unknown openKey, 20011 an account nobody has registered (the client then asks for a nickname and e-mail)
		s.route("/v1/connect/login", c -> {
			Store.User u = c.store.connectUser(c.require("openKey"), c.require("openId"));
			if (u == null)
				throw new ApiError(20011);
			return withToken(c, u);
		});
		s.route("/v1/connect/register", Connects::register);
	}

	/**
	 * A new user bound to the account: 20010 an unknown openKey, 20040 an account already bound; the
	 * nickname (20041 other characters, 20003 over 20 letters or 10 CJK) and e-mail (20005 over 40, 20006
	 * format) as the client checks them; 20004/20007 taken. The user has no password to log in with.
	 */
	private static Object register(ApiServer.Call c) {
		String openKey = c.require("openKey"), openId = c.require("openId");
		String nickName = c.require("nickname"), email = c.require("email");
		synchronized (c.store) {
			if (c.store.connectUser(openKey, openId) != null)
				throw new ApiError(20040);
			if (!nickName.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$"))
				throw new ApiError(20041);
			if (nickName.length() + nickName.replaceAll("[^\u4e00-\u9fa5]", "").length() > 20)
				throw new ApiError(20003);
			if (email.length() > 40)
				throw new ApiError(20005);
			if (!email.matches("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$"))
				throw new ApiError(20006);
			Store.User u = c.store.addUser(email, nickName, UUID.randomUUID().toString());
			c.store.bind(u.id, openKey, openId, c.param("accessToken"), c.param("refreshToken"), c.param("expires"));
			return withToken(c, u);
		}
	}

	private static Map<String, Object> withToken(ApiServer.Call c, Store.User u) {
		Map<String, Object> m = c.store.userJson(u, u);
		m.put("ToKen", c.store.newToken(u.id));
		return m;
	}
}
