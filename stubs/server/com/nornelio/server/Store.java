package com.nornelio.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.nornelio.server.ApiServer.ApiError;

/**
 * The server's in-memory state and its rules (api.md section 6). Every public method is
 * synchronized; the areas' handlers call them and answer what they return. Model fields are
 * lowerCamel; ApiServer.GSON writes them UpperCamel, as the client's entities name them.
 */
public class Store {

	public static class User {
		public int id;
		public String email;
		public String password;
		public String nickName;
		/** Image key, "" for none. */
		public String avatar = "";
		public String introduction = "";
		public String gender = "";
		public String birthday = "0001-01-01 00:00:00";
		public String constellation = "";
		public boolean ageVisibility;
		public String city = "";
		public int cityId;
		public boolean receiveMail = true;
	}

	public static class Photo {
		public String id;
		/** Image key. */
		public String image;
		public String description = "";
		public int feeling;
		public int price;
	}

	public static class Food {
		public int id;
		public int userId;
		public String content = "";
		public int feeling;
		public int price;
		public List<Photo> photos = new ArrayList<Photo>();
		/** 0 for none. */
		public int shopId;
		public List<String> tags = new ArrayList<String>();
		public String postTime;
		/** The accounts the share was synced to (SinaWeibo, TxWeibo, Qzone, Douban). */
		public List<String> syncSources = new ArrayList<String>();
	}

	public static class Like {
		public final int userId;
		public final int foodId;

		Like(int userId, int foodId) {
			this.userId = userId;
			this.foodId = foodId;
		}
	}

	public static class Comment {
		public int id;
		public int foodId;
		public int userId;
		public String message;
		public String commentTime;
	}

	/** An inbox entry of ownerId; userId is the food's author (Like/Comment/Reply). */
	public static class Message {
		public int id;
		public int ownerId;
		public String type;
		public boolean readed;
		public int fromUserId;
		public int userId;
		public String link;
	}

	/** Written as is: Id, ShopName, CityId, CityName, Address, Contact, MapLat, MapLng. */
	public static class Shop {
		public int id;
		public String shopName;
		public int cityId;
		public String cityName;
		public String address;
		public String contact;
		public double mapLat;
		public double mapLng;
	}

	/** Written as is: Name, Number. */
	public static class City {
		public String name;
		public Integer number;
	}

	/** A third-party account bound to userId. */
	public static class Connect {
		public String id;
		public int userId;
		public String source;
		public boolean sync;
		public String openKey;
		public String openId;
		public String accessToken;
		public String refreshToken;
		public String expires;
	}

	public static class Draft {
		public String id;
		public int userId;
		public List<Photo> photos = new ArrayList<Photo>();
	}

	public static class Feedback {
		public int userId;
		public String content;
		public String time;
	}

	/** Written as is: Version, DownloadUrl. */
	public static class Release {
		public double version;
		public String downloadUrl;
	}

	public static class Image {
		public final String key;
		public final String ext;
		public final String contentType;
		public final byte[] bytes;

		Image(String key, String ext, String contentType, byte[] bytes) {
			this.key = key;
			this.ext = ext;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** The layout of data.json. */
	private static class Data {
		List<City> cities;
		List<Shop> shops;
		List<Release> releases;
	}

	private static final int MAX_IMAGE = 5 * 1024 * 1024;

	private final String baseUrl;
	/** Makes image names differ from one server run to the next (the client caches by name). */
	private final String imageStamp = Long.toString(System.currentTimeMillis(), 36);

	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	/** follower id -> ids of the users followed */
	private final Map<Integer, Set<Integer>> following = new HashMap<Integer, Set<Integer>>();
	private final Map<Integer, Food> foods = new LinkedHashMap<Integer, Food>();
	/** oldest first */
	private final List<Like> likes = new ArrayList<Like>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private int lastCommentId;
	private final List<Message> messages = new ArrayList<Message>();
	private final Map<Integer, Shop> shops = new LinkedHashMap<Integer, Shop>();
	private final List<City> cities = new ArrayList<City>();
	private final List<Connect> binds = new ArrayList<Connect>();
	private final List<Feedback> feedback = new ArrayList<Feedback>();
	private final Map<String, Draft> drafts = new HashMap<String, Draft>();
	private final List<Release> releases = new ArrayList<Release>();
	private final Map<String, Image> images = new HashMap<String, Image>();

	private int lastUserId, lastFoodId, lastPhotoId, lastMessageId, lastImage, lastDraftId, lastConnectId;

	public Store(String baseUrl) {
		this.baseUrl = baseUrl;
		Data d = ApiServer.GSON.fromJson(readData(), Data.class);
		cities.addAll(d.cities);
		for (Shop s : d.shops)
			shops.put(s.id, s);
		releases.addAll(d.releases);
	}

	/** The class path resource /data.json, else the file stubs/server/data.json. */
	private static String readData() {
		try (InputStream in = Store.class.getResourceAsStream("/data.json")) {
			if (in != null)
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("data.json not found", e);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- users and tokens

	/** A new user with the defaults of api.md 6.1; 20007/20004 when the email/nickname is taken. */
	public synchronized User addUser(String email, String nickName, String password) {
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(email))
				throw new ApiError(20007);
			if (u.nickName.equals(nickName))
				throw new ApiError(20004);
		}
		User u = new User();
		u.id = ++lastUserId;
		u.email = email;
		u.nickName = nickName;
		u.password = password;
		users.put(u.id, u);
		return u;
	}

	/** Renames u: 20004 when another user has that nickname. */
	public synchronized void setNickName(User u, String nickName) {
		for (User o : users.values())
			if (o != u && o.nickName.equals(nickName))
				throw new ApiError(20004);
		u.nickName = nickName;
	}

	/** A new token for the user; older tokens stay valid. */
	public synchronized String newToken(int userId) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, userId);
		return t;
	}

	/** The user of the token, or null. */
	public synchronized User userByToken(String token) {
		Integer id = tokens.get(token);
		return id == null ? null : users.get(id);
	}

	/** 20013 when there is no such user. */
	public synchronized User user(int id) {
		User u = users.get(id);
		if (u == null)
			throw new ApiError(20013);
		return u;
	}

	/** The user of that e-mail (any case), or null. */
	public synchronized User userByEmail(String email) {
		for (User u : users.values())
			if (u.email.equalsIgnoreCase(email))
				return u;
		return null;
	}

	/** The full profile as the client's User; IsFollowed is relative to viewer (may be null). */
	public synchronized Map<String, Object> userJson(User u, User viewer) {
		Map<String, Object> m = userBrief(u);
		if (viewer != null && viewer.id == u.id)
			m.put("Email", u.email);
		m.put("Gender", u.gender);
		m.put("Birthday", u.birthday);
		m.put("Constellation", u.constellation);
		m.put("City", u.city);
		m.put("CityId", u.cityId);
		m.put("AgeVisibility", u.ageVisibility);
		m.put("ReceiveMail", u.receiveMail);
		m.put("Introduction", u.introduction);
		int posts = 0;
		for (Food f : foods.values())
			if (f.userId == u.id)
				posts++;
		int liked = 0;
		for (Like l : likes)
			if (l.userId == u.id)
				liked++;
		m.put("PostCount", posts);
		m.put("LikeCount", liked);
		m.put("FollowingCount", followingOf(u.id).size());
		m.put("FollowersCount", followersOf(u.id).size());
		m.put("IsFollowed", viewer != null && follows(viewer.id, u.id));
		return m;
	}

	/** UserId, NickName, Avatar (URL or ""). */
	public synchronized Map<String, Object> userBrief(User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("UserId", u.id);
		m.put("NickName", u.nickName);
		m.put("Avatar", imageUrl(u.avatar));
		return m;
	}

	// ---- third-party accounts

	/** The platforms an openKey may name (a bind's Source). */
	private static final List<String> SOURCES = Arrays.asList("SinaWeibo", "TxWeibo", "Qzone", "Douban");

	/** The user that bound the account (openKey, openId), or null; 20010 for an unknown openKey. */
	public synchronized User connectUser(String openKey, String openId) {
		if (!SOURCES.contains(openKey))
			throw new ApiError(20010);
		for (Connect b : binds)
			if (b.source.equals(openKey) && b.openId.equals(openId))
				return users.get(b.userId);
		return null;
	}

	/**
	 * Binds the account openId of source (SinaWeibo, TxWeibo, Qzone, Douban) to userId, in place of
	 * the user's earlier one of that source: 20010 for another source, 20040 when another user has it.
	 */
	public synchronized Connect bind(int userId, String source, String openId, String accessToken,
			String refreshToken, String expires) {
		if (!SOURCES.contains(source))
			throw new ApiError(20010);
		for (Connect c : binds)
			if (c.source.equals(source) && c.openId.equals(openId) && c.userId != userId)
				throw new ApiError(20040);
		binds.removeIf(c -> c.userId == userId && c.source.equals(source));
		Connect c = new Connect();
		c.id = String.valueOf(++lastConnectId);
		c.userId = userId;
		c.source = source;
		c.sync = true;
		c.openKey = source;
		c.openId = openId;
		c.accessToken = accessToken;
		c.refreshToken = refreshToken;
		c.expires = expires;
		binds.add(c);
		return c;
	}

	/** The accounts bound to userId, [] when none. */
	public synchronized List<Connect> binds(int userId) {
		List<Connect> r = new ArrayList<Connect>();
		for (Connect c : binds)
			if (c.userId == userId)
				r.add(c);
		return r;
	}

	/** Unbinds userId's account connectId; 10004 when it is not theirs. */
	public synchronized void unbind(int userId, String connectId) {
		if (!binds.removeIf(c -> c.userId == userId && c.id.equals(connectId)))
			throw new ApiError(10004);
	}

	/** Sets whether shares go to userId's account connectId; 10004 when it is not theirs. */
	public synchronized void setSync(int userId, String connectId, boolean sync) {
		for (Connect c : binds)
			if (c.userId == userId && c.id.equals(connectId)) {
				c.sync = sync;
				return;
			}
		throw new ApiError(10004);
	}

	// ---- follows

	/** 20013 for an unknown target, 20014 for oneself; a new follow sends the target a Follow message. */
	public synchronized void follow(int followerId, int targetId) {
		user(targetId);
		if (followerId == targetId)
			throw new ApiError(20014);
		Set<Integer> s = following.get(followerId);
		if (s == null)
			following.put(followerId, s = new LinkedHashSet<Integer>());
		if (s.add(targetId))
			addMessage(targetId, "Follow", followerId, targetId, "/u" + followerId);
	}

	/** 20013 for an unknown target; not following is no error. */
	public synchronized void unfollow(int followerId, int targetId) {
		user(targetId);
		Set<Integer> s = following.get(followerId);
		if (s != null)
			s.remove(targetId);
	}

	public synchronized boolean follows(int followerId, int targetId) {
		return followingOf(followerId).contains(targetId);
	}

	/** Ids of the users that userId follows. */
	public synchronized List<Integer> followingOf(int userId) {
		Set<Integer> s = following.get(userId);
		return s == null ? new ArrayList<Integer>() : new ArrayList<Integer>(s);
	}

	/** Ids of the users following userId. */
	public synchronized List<Integer> followersOf(int userId) {
		List<Integer> r = new ArrayList<Integer>();
		for (Map.Entry<Integer, Set<Integer>> e : following.entrySet())
			if (e.getValue().contains(userId))
				r.add(e.getKey());
		return r;
	}

	// ---- images

	/** Stores JPG/PNG/GIF bytes: 20017 empty, 20016 too big, 20015 another type. */
	public synchronized Image addImage(byte[] bytes) {
		if (bytes == null || bytes.length == 0)
			throw new ApiError(20017);
		if (bytes.length > MAX_IMAGE)
			throw new ApiError(20016);
		String ext, type;
		if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
			ext = "jpg";
			type = "image/jpeg";
		} else if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
			ext = "png";
			type = "image/png";
		} else if (bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == '8') {
			ext = "gif";
			type = "image/gif";
		} else {
			throw new ApiError(20015);
		}
		Image img = new Image(imageStamp + "x" + (++lastImage), ext, type, bytes);
		images.put(img.key, img);
		return img;
	}

	/** The image of that key, or null. */
	public synchronized Image image(String key) {
		return images.get(key);
	}

	/** http://host:port/img/s_<key>.<ext>, or "" for no image. */
	public synchronized String imageUrl(String key) {
		Image img = key == null ? null : images.get(key);
		return img == null ? "" : baseUrl + "/img/s_" + img.key + "." + img.ext;
	}

	// ---- foods and likes

	/** A share by userId, posted now, with one photo per image (for seeding). */
	public synchronized Food addFood(int userId, String content, byte[]... photoImages) {
		user(userId);
		Food f = new Food();
		f.id = ++lastFoodId;
		f.userId = userId;
		f.content = content;
		f.postTime = now();
		for (byte[] b : photoImages)
			f.photos.add(newPhoto(addImage(b).key));
		foods.put(f.id, f);
		return f;
	}

	public synchronized Photo newPhoto(String imageKey) {
		Photo p = new Photo();
		p.id = String.valueOf(++lastPhotoId);
		p.image = imageKey;
		return p;
	}

	/** 20022 when there is no such share. */
	public synchronized Food food(int id) {
		Food f = foods.get(id);
		if (f == null)
			throw new ApiError(20022);
		return f;
	}

	// ---- posting: drafts, share, edit, delete

	/** Stores the photo in userId's draft draftId (a new draft for "" or an unknown id): {PhotoId, DraftId, Path}. */
	public synchronized Map<String, Object> upload(int userId, String draftId, byte[] bytes) {
		Image img = addImage(bytes);
		Draft d = draftId == null ? null : drafts.get(draftId);
		if (d == null || d.userId != userId) {
			d = new Draft();
			d.id = "d" + (++lastDraftId);
			d.userId = userId;
			drafts.put(d.id, d);
		}
		Photo p = newPhoto(img.key);
		d.photos.add(p);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("PhotoId", p.id);
		m.put("DraftId", d.id);
		m.put("Path", imageUrl(img.key));
		return m;
	}

	/** Drops userId's draft, if any. */
	public synchronized void cancelDraft(int userId, String draftId) {
		Draft d = drafts.get(draftId);
		if (d != null && d.userId == userId)
			drafts.remove(draftId);
	}

	/**
	 * A new share by userId from the photos uploaded to draftId, with the captions, feeling, price,
	 * content, tags and sync sources of given; shop: Id > 0 an existing one, Id 0 with a name a new
	 * one, else none. The rules are those of fill.
	 */
	public synchronized Food share(int userId, String draftId, Food given, Shop shop) {
		Food f = new Food();
		f.userId = userId;
		fill(f, draftId, given, shop);
		f.id = ++lastFoodId;
		f.postTime = now();
		foods.put(f.id, f);
		return f;
	}

	/** Replaces userId's share foodId as share makes one (its own photos may be kept); 20022 unknown or not theirs. */
	public synchronized Food edit(int userId, int foodId, String draftId, Food given, Shop shop) {
		Food f = food(foodId);
		if (f.userId != userId)
			throw new ApiError(20022);
		fill(f, draftId, given, shop);
		return f;
	}

	/**
	 * Checks everything before changing f: no photo 20031, a photo id that is neither in the user's
	 * drafts nor in f 20032, a caption over 50 CJK 20033, content over 200 CJK 20038, more than 10
	 * tags or a tag over 10 CJK or with other characters 20039, an unknown shop 20027, a new shop's
	 * name 20034/20035, address 20036, phone 20037. The draft is then used up.
	 */
	private void fill(Food f, String draftId, Food given, Shop shop) {
		if (given.photos == null || given.photos.isEmpty())
			throw new ApiError(20031);
		List<Photo> photos = new ArrayList<Photo>();
		for (Photo g : given.photos) {
			Photo p = userPhoto(f, g.id);
			if (p == null)
				throw new ApiError(20032);
			if (width(g.description) > 100)
				throw new ApiError(20033);
			photos.add(p);
		}
		if (width(given.content) > 400)
			throw new ApiError(20038);
		if (given.tags.size() > 10)
			throw new ApiError(20039);
		for (String t : given.tags)
			if (width(t) > 20 || !t.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$"))
				throw new ApiError(20039);
		int shopId = 0;
		if (shop != null && shop.id > 0) {
			shopId = shop(shop.id).id;
		} else if (shop != null && shop.shopName != null && !shop.shopName.isEmpty()) {
			if (width(shop.shopName) > 40)
				throw new ApiError(20034);
			if (!shop.shopName.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$"))
				throw new ApiError(20035);
			if (width(shop.address) > 120)
				throw new ApiError(20036);
			if (shop.contact != null && shop.contact.length() > 60)
				throw new ApiError(20037);
			shop.id = 0;
			for (int id : shops.keySet())
				shop.id = Math.max(shop.id, id);
			shop.id++;
			shops.put(shop.id, shop);
			shopId = shop.id;
		}
		for (int i = 0; i < photos.size(); i++) {
			Photo p = photos.get(i), g = given.photos.get(i);
			p.description = g.description == null ? "" : g.description;
			p.feeling = g.feeling;
			p.price = g.price;
		}
		f.photos = photos;
		f.shopId = shopId;
		f.content = given.content == null ? "" : given.content;
		f.price = given.price;
		f.feeling = given.feeling;
		f.tags = new ArrayList<String>(given.tags);
		f.syncSources = new ArrayList<String>(given.syncSources);
		if (draftId != null)
			drafts.remove(draftId);
	}

	/** The photo of that id among f's photos and the drafts of f's author, or null. */
	private Photo userPhoto(Food f, String id) {
		for (Photo p : f.photos)
			if (p.id.equals(id))
				return p;
		for (Draft d : drafts.values())
			if (d.userId == f.userId)
				for (Photo p : d.photos)
					if (p.id.equals(id))
						return p;
		return null;
	}

	/** The length with a CJK character counted as two. */
	private static int width(String s) {
		int n = 0;
		for (int i = 0; s != null && i < s.length(); i++)
			n += Character.UnicodeScript.of(s.charAt(i)) == Character.UnicodeScript.HAN ? 2 : 1;
		return n;
	}

	/** Removes userId's share with its likes and comments; 20022 unknown or not theirs. */
	public synchronized void deleteFood(int userId, int foodId) {
		Food f = food(foodId);
		if (f.userId != userId)
			throw new ApiError(20022);
		foods.remove(foodId);
		likes.removeIf(l -> l.foodId == foodId);
		comments.removeIf(c -> c.foodId == foodId);
	}

	/** 20022 unknown food, 20023 own food; a new like sends the author a Like message. */
	public synchronized void like(int userId, int foodId) {
		Food f = food(foodId);
		if (f.userId == userId)
			throw new ApiError(20023);
		if (likes(userId, foodId))
			return;
		likes.add(new Like(userId, foodId));
		addMessage(f.userId, "Like", userId, f.userId, foodLink(f));
	}

	public synchronized boolean likes(int userId, int foodId) {
		for (Like l : likes)
			if (l.userId == userId && l.foodId == foodId)
				return true;
		return false;
	}

	/** 20022 unknown food; no like is no change. */
	public synchronized void unlike(int userId, int foodId) {
		food(foodId);
		likes.removeIf(l -> l.userId == userId && l.foodId == foodId);
	}

	/** The users who liked the food, first like first, as UserId/NickName/Avatar; 20022 unknown food. */
	public synchronized List<Map<String, Object>> likers(int foodId) {
		food(foodId);
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Like l : likes)
			if (l.foodId == foodId)
				r.add(userBrief(users.get(l.userId)));
		return r;
	}

	/** /u{author}/food/detail/{foodId}, the link the client's messages open. */
	public static String foodLink(Food f) {
		return "/u" + f.userId + "/food/detail/" + f.id;
	}

	private int likeCount(int foodId) {
		int n = 0;
		for (Like l : likes)
			if (l.foodId == foodId)
				n++;
		return n;
	}

	private int commentCount(int foodId) {
		int n = 0;
		for (Comment c : comments)
			if (c.foodId == foodId)
				n++;
		return n;
	}

	/** All shares, newest first. */
	public synchronized List<Food> newFoods() {
		List<Food> r = new ArrayList<Food>(foods.values());
		Collections.reverse(r);
		return r;
	}

	/** All shares, most liked and commented first, then newest first. */
	public synchronized List<Food> hotFoods() {
		List<Food> r = newFoods();
		final Map<Integer, Integer> score = new HashMap<Integer, Integer>();
		for (Food f : r)
			score.put(f.id, likeCount(f.id) + commentCount(f.id));
		r.sort(Comparator.comparing((Food f) -> -score.get(f.id)).thenComparing(f -> -f.id));
		return r;
	}

	/** Shares of the users that userId follows, newest first. */
	public synchronized List<Food> followingFoods(int userId) {
		List<Integer> ids = followingOf(userId);
		List<Food> r = new ArrayList<Food>();
		for (Food f : newFoods())
			if (ids.contains(f.userId))
				r.add(f);
		return r;
	}

	/** Shares of userId, newest first. */
	public synchronized List<Food> shareFoods(int userId) {
		List<Food> r = new ArrayList<Food>();
		for (Food f : newFoods())
			if (f.userId == userId)
				r.add(f);
		return r;
	}

	/** Shares that userId liked, most recent like first. */
	public synchronized List<Food> likedFoods(int userId) {
		List<Food> r = new ArrayList<Food>();
		for (int i = likes.size() - 1; i >= 0; i--) {
			Like l = likes.get(i);
			if (l.userId == userId && foods.containsKey(l.foodId))
				r.add(foods.get(l.foodId));
		}
		return r;
	}

	/** Each share as the client's list item (FoodTemp / DuitangInfo). */
	public synchronized List<Map<String, Object>> foodItems(List<Food> list) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Food f : list) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("Id", f.id);
			m.put("Content", f.content == null ? "" : f.content);
			m.put("PhotoCount", f.photos.size());
			m.put("LikeCount", likeCount(f.id));
			m.put("CommentCount", commentCount(f.id));
			m.put("PostTime", f.postTime);
			m.put("Photo", f.photos.isEmpty() ? "" : imageUrl(f.photos.get(0).image));
			m.put("User", userBrief(users.get(f.userId)));
			m.put("Shop", shops.get(f.shopId));
			r.add(m);
		}
		return r;
	}

	/** The share as the client's Food: photos with their URLs, tags, counts, InLike for viewer (may be null), Shop. */
	public synchronized Map<String, Object> foodJson(Food f, User viewer) {
		List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
		for (Photo p : f.photos) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("Id", p.id);
			m.put("Photo", imageUrl(p.image));
			m.put("Description", p.description == null ? "" : p.description);
			m.put("Feeling", p.feeling);
			m.put("Price", p.price);
			photos.add(m);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("Id", f.id);
		m.put("UserId", f.userId);
		m.put("Content", f.content == null ? "" : f.content);
		m.put("Feeling", f.feeling);
		m.put("Price", f.price);
		m.put("Photos", photos);
		m.put("Shop", shops.get(f.shopId));
		m.put("Tags", new ArrayList<String>(f.tags));
		m.put("PostTime", f.postTime);
		m.put("LikeCount", likeCount(f.id));
		m.put("CommentCount", commentCount(f.id));
		m.put("InLike", viewer != null && likes(viewer.id, f.id));
		return m;
	}

	// ---- comments

	/**
	 * A new comment by userId: 20022 unknown food, 20024 over 200 CJK (a CJK char counts 2 of 400).
	 * A leading "@nick " sends that user a Reply message; the author, unless they wrote it or
	 * already got that Reply, gets a Comment message.
	 */
	public synchronized Comment addComment(int userId, int foodId, String message) {
		Food f = food(foodId);
		int len = 0;
		for (int i = 0; i < message.length(); i++)
			len += Character.UnicodeScript.of(message.codePointAt(i)) == Character.UnicodeScript.HAN ? 2 : 1;
		if (len > 400)
			throw new ApiError(20024);
		Comment c = new Comment();
		c.id = ++lastCommentId;
		c.foodId = foodId;
		c.userId = userId;
		c.message = message;
		c.commentTime = now();
		comments.add(c);
		String link = foodLink(f) + "#c" + c.id;
		int replied = 0;
		int space = message.indexOf(' ');
		if (message.startsWith("@") && space > 1) {
			String nick = message.substring(1, space);
			for (User u : users.values())
				if (u.nickName.equals(nick) && u.id != userId)
					replied = u.id;
			if (replied != 0)
				addMessage(replied, "Reply", userId, f.userId, link);
		}
		if (f.userId != userId && f.userId != replied)
			addMessage(f.userId, "Comment", userId, f.userId, link);
		return c;
	}

	/** The food's comments, oldest first, as the client's Comment; 20022 unknown food. */
	public synchronized List<Map<String, Object>> comments(int foodId) {
		food(foodId);
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (Comment c : comments) {
			if (c.foodId != foodId)
				continue;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("Id", c.id);
			m.put("FoodId", c.foodId);
			m.put("Message", c.message);
			m.put("CommentTime", c.commentTime);
			m.put("UserProfile", userBrief(users.get(c.userId)));
			r.add(m);
		}
		return r;
	}

	/** 20025 unknown comment; 20026 unless userId wrote it or the food. */
	public synchronized void deleteComment(int userId, int commentId) {
		Comment c = null;
		for (Comment x : comments)
			if (x.id == commentId)
				c = x;
		if (c == null)
			throw new ApiError(20025);
		Food f = foods.get(c.foodId);
		if (c.userId != userId && (f == null || f.userId != userId))
			throw new ApiError(20026);
		comments.remove(c);
	}

	// ---- shops

	/** 20027 when there is no such shop. */
	public synchronized Shop shop(int id) {
		Shop s = shops.get(id);
		if (s == null)
			throw new ApiError(20027);
		return s;
	}

	/** The shops of city cityId whose name contains key, those that shares added included. */
	public synchronized List<Shop> shops(int cityId, String key) {
		List<Shop> r = new ArrayList<Shop>();
		for (Shop s : shops.values())
			if (s.cityId == cityId && s.shopName.contains(key.trim()))
				r.add(s);
		return r;
	}

	// ---- cities

	/** 20021 when there is no such city. */
	public synchronized City city(int number) {
		for (City c : cities)
			if (c.number == number)
				return c;
		throw new ApiError(20021);
	}

	/** The cities whose name contains key (all for ""). */
	public synchronized List<City> cities(String key) {
		List<City> r = new ArrayList<City>();
		for (City c : cities)
			if (c.name.contains(key.trim()))
				r.add(c);
		return r;
	}

	// ---- feedback

	public synchronized Feedback addFeedback(int userId, String content) {
		Feedback f = new Feedback();
		f.userId = userId;
		f.content = content;
		f.time = now();
		feedback.add(f);
		return f;
	}

	/** All feedback, oldest first. */
	public synchronized List<Feedback> feedback() {
		return new ArrayList<Feedback>(feedback);
	}

	// ---- messages

	public synchronized Message addMessage(int ownerId, String type, int fromUserId, int userId, String link) {
		Message m = new Message();
		m.id = ++lastMessageId;
		m.ownerId = ownerId;
		m.type = type;
		m.fromUserId = fromUserId;
		m.userId = userId;
		m.link = link;
		messages.add(m);
		return m;
	}

	/** The inbox of ownerId, newest first, as the client's Message. */
	public synchronized List<Map<String, Object>> messages(int ownerId) {
		List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message msg = messages.get(i);
			if (msg.ownerId != ownerId)
				continue;
			User from = users.get(msg.fromUserId);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("Id", msg.id);
			m.put("Type", msg.type);
			m.put("IsReaded", msg.readed);
			m.put("FromUserId", msg.fromUserId);
			m.put("FromUserNickName", from == null ? "" : from.nickName);
			m.put("UserId", msg.userId);
			m.put("Link", msg.link);
			r.add(m);
		}
		return r;
	}

	public synchronized int unreadCount(int ownerId) {
		int n = 0;
		for (Message m : messages)
			if (m.ownerId == ownerId && !m.readed)
				n++;
		return n;
	}

	/** ownerId's message of that id; 20028 when there is none. */
	private Message message(int ownerId, int id) {
		for (Message m : messages)
			if (m.id == id && m.ownerId == ownerId)
				return m;
		throw new ApiError(20028);
	}

	/** 20028 unless ownerId has that message. */
	public synchronized void readMessage(int ownerId, int id) {
		message(ownerId, id).readed = true;
	}

	/** 20028 unless ownerId has that message. */
	public synchronized void deleteMessage(int ownerId, int id) {
		messages.remove(message(ownerId, id));
	}

	public synchronized void clearMessages(int ownerId) {
		messages.removeIf(m -> m.ownerId == ownerId);
	}

	// ---- releases

	public synchronized Release addRelease(double version, String downloadUrl) {
		Release r = new Release();
		r.version = version;
		r.downloadUrl = downloadUrl;
		releases.add(r);
		return r;
	}

	public synchronized void removeRelease(Release r) {
		releases.remove(r);
	}

	/**
	 * The releases newer than version, newest first; when there are none, the newest release alone,
	 * so the list is never empty. (The client takes one newer release as a forced update and more
	 * than one as an optional one.)
	 */
	public synchronized List<Release> releasesAfter(double version) {
		List<Release> all = new ArrayList<Release>(releases);
		all.sort(Comparator.comparingDouble((Release r) -> -r.version));
		List<Release> r = new ArrayList<Release>();
		for (Release x : all)
			if (x.version > version)
				r.add(x);
		if (r.isEmpty() && !all.isEmpty())
			r.add(all.get(0));
		return r;
	}
}
