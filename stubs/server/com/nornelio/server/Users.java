package com.nornelio.server;

/** /v1/user/*: profiles. */
class Users {

	static void register(ApiServer s) {
		// the profile of userid; IsFollowed for the token user, if any
		s.route("/v1/user/getinfo", c -> c.store.userJson(c.store.user(c.requireInt("userId")), c.user()));
	}
}
