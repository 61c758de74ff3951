package com.nornelio.server;

import java.util.Collections;

/** /v1/message/*: the token user's inbox. */
class Messages {

	static final int PAGE_SIZE = 10;

	static void register(ApiServer s) {
		// the userid parameter is ignored: one caller sends the literal "userid"
		s.route("/v1/message/getUnreadCount", c -> Collections.singletonMap("UnreadCount",
				c.store.unreadCount(c.requireUser().id)));
		s.route("/v1/message/getList", c -> {
			Store.User u = c.requireUser();
			return ApiServer.page(c.store.messages(u.id), c.intParam("page", 1), PAGE_SIZE);
		});
	}
}
