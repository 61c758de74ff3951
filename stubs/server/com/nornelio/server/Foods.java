package com.nornelio.server;

/** /v1/food/getinfo: one share's details (api.md #22). */
class Foods {

	static void register(ApiServer s) {
		// by foodid (20022 when there is none); the userid parameter (the author) is not needed
		s.route("/v1/food/getinfo", c -> c.store.foodJson(c.store.food(c.requireInt("foodId")), c.user()));
	}
}
