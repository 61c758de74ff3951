package com.nornelio.server;

import java.util.List;

/**
 * Likes and comments: /v1/food/like, unLike, getLikeUserList, /v2/comment/getList,
 * /v1/comment/post, delete. userId/foodUserId name the food's author; the acting user is the
 * token user.
 */
class Likes {

	static void register(ApiServer s) {
		s.route("/v1/food/like", c -> {
			c.store.like(c.requireUser().id, c.requireInt("foodId"));
			return null;
		});
		s.route("/v1/food/unLike", c -> {
			c.store.unlike(c.requireUser().id, c.requireInt("foodId"));
			return null;
		});
		// every liker and every comment on page 1: the client asks for no other page
		s.route("/v1/food/getLikeUserList", c -> onePage(c, c.store.likers(c.requireInt("foodId"))));
		s.route("/v2/comment/getList", c -> onePage(c, c.store.comments(c.requireInt("foodId"))));
		// Data is the new comment's id
		s.route("/v1/comment/post", c -> c.store.addComment(c.requireUser().id, c.requireInt("foodId"),
				c.require("message")).id);
		s.route("/v1/comment/delete", c -> {
			c.store.deleteComment(c.requireUser().id, c.requireInt("commentId"));
			return null;
		});
	}

	private static Object onePage(ApiServer.Call c, List<?> all) {
		return ApiServer.page(all, c.intParam("page", 1), Math.max(1, all.size()));
	}
}
