package com.nornelio.server;

import java.util.Map;

import com.nornelio.server.ApiServer.ApiError;

/** /v1/auth/*, /v1/user/getmeinfo, /v1/set/UpdateProfile and the city search (api.md 6.1). */
class Accounts {

	static void register(ApiServer s) {
		// 20001 unknown e-mail, 20002 wrong password; each login gets a new token, older ones stay valid
		s.route("/v1/auth/login", c -> {
			Store.User u = c.store.userByEmail(c.require("email"));
			if (u == null)
				throw new ApiError(20001);
			if (!u.password.equals(c.require("password")))
				throw new ApiError(20002);
			return withToken(c, u);
		});
		// 20007 taken e-mail, 20004 taken nickname (nickname or nickName)
		s.route("/v1/auth/register", c -> withToken(c,
				c.store.addUser(c.require("email"), c.require("nickname"), c.require("password"))));
		s.route("/v1/user/getmeinfo", c -> {
			Store.User u = c.requireUser();
			return c.store.userJson(u, u);
		});
		s.route("/v1/set/UpdateProfile", Accounts::updateProfile);
		// no login needed: the client sends an empty token
		s.route("/v1/location/QueryCityForStart", c -> c.store.cities(c.require("key")));
	}

	private static Map<String, Object> withToken(ApiServer.Call c, Store.User u) {
		Map<String, Object> m = c.store.userJson(u, u);
		m.put("ToKen", c.store.newToken(u.id));
		return m;
	}

	/** Sets the fields sent: 20004 a nickname another user has, 20021 an unknown cityid (0 or "null" keep the city). */
	private static Object updateProfile(ApiServer.Call c) {
		Store.User u = c.requireUser();
		synchronized (c.store) {
			String cityId = c.param("cityid");
			Store.City city = null;
			if (cityId != null && !cityId.equals("null") && c.intParam("cityid", 0) != 0)
				city = c.store.city(c.intParam("cityid", 0));
			if (c.param("nickName") != null)
				c.store.setNickName(u, c.param("nickName"));
			if (city != null) {
				u.cityId = city.number;
				u.city = city.name;
			}
			if (c.param("introduction") != null)
				u.introduction = c.param("introduction");
			if (c.param("Gender") != null)
				u.gender = c.param("Gender");
			if (c.param("birthday") != null)
				u.birthday = c.param("birthday").isEmpty() ? "0001-01-01 00:00:00" : c.param("birthday") + " 00:00:00";
			if (c.param("constellation") != null)
				u.constellation = c.param("constellation");
			if (c.param("ageVisibility") != null)
				u.ageVisibility = Boolean.parseBoolean(c.param("ageVisibility"));
		}
		return null;
	}
}
