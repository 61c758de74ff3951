package com.nornelio.server;

/** /v1/user/getBinds, bindConnect, UnBindConnect, bindSync: the token user's third-party accounts (api.md 6.7). */
class Binds {

	static void register(ApiServer s) {
		// the userid parameter is ignored: the token user's accounts, [] when none
		s.route("/v1/user/getBinds", c -> c.store.binds(c.requireUser().id));
		// openKey is the source (SinaWeibo, TxWeibo, Qzone): 20010 another, 20040 bound to another user
		s.route("/v1/user/bindConnect", c -> c.store.bind(c.requireUser().id, c.require("openKey"),
				c.require("openid"), c.param("accessToken"), c.param("refreshToken"), c.param("expires")));
		// 10004 when connectId is not one of the token user's accounts
		s.route("/v1/user/UnBindConnect", c -> {
			c.store.unbind(c.requireUser().id, c.require("connectId"));
			return null;
		});
		// whether shares go to that account too
		s.route("/v1/set/bindSync", c -> {
			c.store.setSync(c.requireUser().id, c.require("connectId"), Boolean.parseBoolean(c.require("sync")));
			return null;
		});
	}
}
