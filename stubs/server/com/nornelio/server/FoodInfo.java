package com.nornelio.server;

/** /v1/food/getinfo and /v1/shop/getInfo: one share's details and its restaurant. */
class FoodInfo {

	static void register(ApiServer s) {
		// by foodid (20022 when there is none); the userid parameter (the author) is not needed
		s.route("/v1/food/getinfo", c -> c.store.foodJson(c.store.food(c.requireInt("foodId")), c.user()));
		// 20027 when there is no such shop
		s.route("/v1/shop/getInfo", c -> c.store.shop(c.requireInt("shopId")));
	}
}
