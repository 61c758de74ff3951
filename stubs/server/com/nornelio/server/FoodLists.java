package com.nornelio.server;

import java.util.ArrayList;
import java.util.List;

/**
 * /v2/food/get*List in two forms: with maxFoodId (and limit) a bare array of the items with a
 * smaller Id, Id descending; otherwise page (1-based, 10 a page) with {List, Pager}.
 */
class FoodLists {

	static final int PAGE_SIZE = 10;

	static void register(ApiServer s) {
		for (String name : new String[] { "getNewList", "getHotList", "getFollowingList", "getShareList", "getLikeList" })
			s.route("/v2/food/" + name, c -> list(c, name));
	}

	private static Object list(ApiServer.Call c, String name) {
		Store st = c.store;
		List<Store.Food> foods;
		switch (name) {
		case "getNewList":
			foods = st.newFoods();
			break;
		case "getHotList":
			foods = st.hotFoods();
			break;
		case "getFollowingList":
			// the token user's follows; without a token, those of userId
			Store.User viewer = c.user();
			foods = st.followingFoods(viewer != null ? viewer.id : c.intParam("userId", 0));
			break;
		case "getShareList":
			foods = st.shareFoods(c.requireInt("userId"));
			break;
		default:
			foods = st.likedFoods(c.requireInt("userId"));
			break;
		}
		if (c.param("maxFoodId") == null)
			return ApiServer.page(st.foodItems(foods), c.intParam("page", 1), PAGE_SIZE);
		int max = c.requireInt("maxFoodId");
		int limit = c.intParam("limit", PAGE_SIZE);
		List<Store.Food> r = new ArrayList<Store.Food>();
		for (Store.Food f : foods)
			if (max <= 0 || f.id < max)
				r.add(f);
		r.sort((a, b) -> b.id - a.id);
		return st.foodItems(r.subList(0, Math.min(Math.max(limit, 0), r.size())));
	}
}
