package com.nornelio.server;

/** /v1/other/update: the published releases (data.json), read by the start-up check. */
class Updates {

	static void register(ApiServer s) {
		s.route("/v1/other/update", c -> c.store.releasesAfter(c.requireDouble("version")));
	}
}
