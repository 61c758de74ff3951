package com.nornelio.server;

/** /v1/food/getinfo: one share (api.md #22). */
class Foods {

	static void register(ApiServer s) {
		// userid (the author) is not needed: foodid names the share; InLike is the token user's
		s.route("/v1/food/getinfo", c -> c.store.foodJson(c.store.food(c.requireInt("foodId")), c.user()));
	}
}
