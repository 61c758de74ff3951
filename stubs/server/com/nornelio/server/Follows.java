/*
 * Follow routes for the token user; follow and fan lists come back as user briefs, 20 a page.
 */
package com.nornelio.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** /v1/user/follow, unfollow, getFollowList, getFansList. */
class Follows {

	static final int PAGE_SIZE = 20;

	static void register(ApiServer s) {
		s.route("/v1/user/follow", c -> {
			c.store.follow(c.requireUser().id, c.requireInt("userid"));
			return null;
		});
		s.route("/v1/user/unfollow", c -> {
			c.store.unfollow(c.requireUser().id, c.requireInt("userid"));
			return null;
		});
		// the users that userid follows / that follow userid
		s.route("/v1/user/getFollowList", c -> list(c, c.store.followingOf(c.store.user(c.requireInt("userid")).id)));
		s.route("/v1/user/getFansList", c -> list(c, c.store.followersOf(c.store.user(c.requireInt("userid")).id)));
	}

	private static Object list(ApiServer.Call c, List<Integer> ids) {
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (int id : ids)
			users.add(c.store.userBrief(c.store.user(id)));
		return ApiServer.page(users, c.intParam("page", 1), PAGE_SIZE);
	}
}
