package com.nornelio.server;

import java.util.ArrayList;
import java.util.Arrays;

import com.google.gson.JsonParseException;
import com.nornelio.server.ApiServer.ApiError;

/**
 * Posting a share (api.md 6.3): each photo uploaded into a draft, then the share, its edit,
 * delete and cancel; the restaurant search.
 */
class Posting {

	static void register(ApiServer s) {
		s.route("/v1/food/upload", c -> {
			ApiServer.Part photo = c.file("photo");
			return c.store.upload(c.requireUser().id, c.param("draftId"), photo == null ? null : photo.bytes);
		});
		s.route("/v1/food/share", c -> c.store.share(c.requireUser().id, c.param("draftId"), given(c), shop(c)).id);
		s.route("/v1/food/edit", c -> c.store.edit(c.requireUser().id, c.requireInt("id"), c.param("draftId"), given(c),
				shop(c)).id);
		s.route("/v1/food/delete", c -> {
			c.store.deleteFood(c.requireUser().id, c.requireInt("foodId"));
			return null;
		});
		s.route("/v1/food/cancel", c -> {
			c.store.cancelDraft(c.requireUser().id, c.require("draftId"));
			return null;
		});
		s.route("/v1/shop/queryForStart", c -> c.store.shops(c.requireInt("CityId"), c.require("key")));
	}

	/** What the share says: photos (JSON [{Id, Description, Feeling, Price}]), tags, content, price, feeling, syncSources. */
	private static Store.Food given(ApiServer.Call c) {
		Store.Food f = new Store.Food();
		Store.Photo[] photos = json(c.param("photos"), Store.Photo[].class);
		f.photos = photos == null ? null : new ArrayList<Store.Photo>(Arrays.asList(photos));
		String[] tags = json(c.param("tags"), String[].class);
		if (tags != null)
			f.tags = Arrays.asList(tags);
		String[] sync = json(c.param("syncSources"), String[].class);
		if (sync != null)
			f.syncSources = Arrays.asList(sync);
		f.content = c.param("content");
		f.price = c.intParam("price", 0);
		f.feeling = c.intParam("feeling", 0);
		return f;
	}

	/** The shop JSON, or null for none. */
	private static Store.Shop shop(ApiServer.Call c) {
		return json(c.param("shop"), Store.Shop.class);
	}

	/** null for an absent or empty value; 10004 when it is not that JSON. */
	private static <T> T json(String value, Class<T> type) {
		if (value == null || value.trim().isEmpty())
			return null;
		try {
			return ApiServer.GSON.fromJson(value, type);
		} catch (JsonParseException e) {
			throw new ApiError(10004);
		}
	}
}
