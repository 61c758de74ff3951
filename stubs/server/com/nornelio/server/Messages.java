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
		s.route("/v1/message/readed", c -> {
			c.store.readMessage(c.requireUser().id, c.requireInt("messageId"));
			return null;
		});
		s.route("/v1/message/delete", c -> {
			c.store.deleteMessage(c.requireUser().id, c.requireInt("messageId"));
			return null;
		});
		// the client sends no parameter (another caller sends id=1): the whole inbox goes
		s.route("/v1/message/clear", c -> {
			c.store.clearMessages(c.requireUser().id);
			return null;
		});
	}
}
