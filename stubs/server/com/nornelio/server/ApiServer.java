package com.nornelio.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The app's API server, run from main(port) or inside a test JVM with start(0). Every answer is
 * HTTP 200 with {"Status","ErrMsg","Data"}; uploaded images are served under /img/.
 */
public class ApiServer {

	/** Model fields are lowerCamel in Java and UpperCamel on the wire, as the client names them. */
	public static final Gson GSON = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
			.serializeNulls().disableHtmlEscaping().create();

	public static final String SUCCESS = "成功";

	private static final Map<Integer, String> ERRORS = new HashMap<Integer, String>();

	static {
		ERRORS.put(10001, "系统异常");
		ERRORS.put(10002, "系统维护中");
		ERRORS.put(10003, "接口不存在");
		ERRORS.put(10004, "接口参数错误");
		ERRORS.put(20001, "邮箱不存在");
		ERRORS.put(20002, "密码错误");
		ERRORS.put(20003, "昵称不能超过20个字母或是10个中文字");
		ERRORS.put(20004, "昵称已存在");
		ERRORS.put(20005, "邮箱不能超过40个字符");
		ERRORS.put(20006, "邮箱格式错误");
		ERRORS.put(20007, "邮箱已存在");
		ERRORS.put(20008, "密码长度为6-16位");
		ERRORS.put(20009, "密码不能包含中文");
		ERRORS.put(20010, "不存在的openkey");
		ERRORS.put(20011, "不存在的openid");
		ERRORS.put(20012, "网址格式错误");
		ERRORS.put(20013, "用户不存在");
		ERRORS.put(20014, "不能关注自己");
		ERRORS.put(20015, "不支持的图片类型，支持JPG,PNG,GIF");
		ERRORS.put(20016, "图片太大");
		ERRORS.put(20017, "图片内容为空");
		ERRORS.put(20018, "介绍的内容不能超过400个字符或200个中文字");
		ERRORS.put(20019, "错误的性别");
		ERRORS.put(20020, "错误的星座");
		ERRORS.put(20021, "不存在的城市");
		ERRORS.put(20022, "分享不存在");
		ERRORS.put(20023, "不能喜欢自己发布的分享");
		ERRORS.put(20024, "评论最多是200个中文字");
		ERRORS.put(20025, "评论不存在");
		ERRORS.put(20026, "不能删除别人的评论");
		ERRORS.put(20027, "餐厅不存在");
		ERRORS.put(20028, "消息不存在");
		ERRORS.put(20029, "Token已经过期");
		ERRORS.put(20030, "反馈不能超过400个字符或200个中文");
		ERRORS.put(20031, "至少上传一张图片");
		ERRORS.put(20032, "上传图片路径不正常");
		ERRORS.put(20033, "菜名最多50个中文字");
		ERRORS.put(20034, "餐厅名长度1-20个中文字");
		ERRORS.put(20035, "餐厅名称只能包含字母，数字，中文，下划线");
		ERRORS.put(20036, "餐厅地址最多六个个中文字");
		ERRORS.put(20037, "餐厅电话最多60个字符");
		ERRORS.put(20038, "感受内容最多200个中文字");
		ERRORS.put(20039, "标签最大十个中文，并且只能包含中英文，数字，下划线");
		// known to the client but not in its tables: 20040 (SetInfoActivity), 20041 (ConnectInfoDao,
		// shown as the prompt for a nickname with illegal characters)
		ERRORS.put(20040, "账号已经注册了");
		ERRORS.put(20041, "昵称只能包含中英文、数字和下划线");
	}

	/** A failure answered as {"Status": code, "ErrMsg": its message, "Data": null}. */
	public static class ApiError extends RuntimeException {
		public final int code;

		public ApiError(int code) {
			super(message(code));
			this.code = code;
		}
	}

	public static String message(int code) {
		String m = ERRORS.get(code);
		return m != null ? m : ERRORS.get(10001);
	}

	public interface Handler {
		/** Returns the answer's Data; throws ApiError for a failure. */
		Object handle(Call call);
	}

	/** An uploaded multipart part. */
	public static class Part {
		public final String name;
		public final String fileName;
		public final String contentType;
		public final byte[] bytes;

		Part(String name, String fileName, String contentType, byte[] bytes) {
			this.name = name;
			this.fileName = fileName;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** One request: parameters by name (any case), file parts and the token user. */
	public static class Call {
		public final ApiServer server;
		public final Store store;
		private final Map<String, String> params = new HashMap<String, String>();
		private final Map<String, Part> files = new LinkedHashMap<String, Part>();
		private final String token;

		Call(ApiServer server, String token) {
			this.server = server;
			this.store = server.store;
			this.token = token;
		}

		/** The value, or null when absent. */
		public String param(String name) {
			return params.get(name.toLowerCase(Locale.ROOT));
		}

		/** The value; 10004 when absent. */
		public String require(String name) {
			String v = param(name);
			if (v == null)
				throw new ApiError(10004);
			return v;
		}

		public int requireInt(String name) {
			return toInt(require(name));
		}

		/** The int value, def when absent; 10004 when not a number. */
		public int intParam(String name, int def) {
			String v = param(name);
			return v == null ? def : toInt(v);
		}

		public double requireDouble(String name) {
			try {
				return Double.parseDouble(require(name).trim());
			} catch (NumberFormatException e) {
				throw new ApiError(10004);
			}
		}

		private static int toInt(String v) {
			try {
				return Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				throw new ApiError(10004);
			}
		}

		/** The file part of that name (any case), or null. */
		public Part file(String name) {
			return files.get(name.toLowerCase(Locale.ROOT));
		}

		public List<Part> files() {
			return new ArrayList<Part>(files.values());
		}

		/** The user of the auth_token header, or null. */
		public Store.User user() {
			return token == null ? null : store.userByToken(token);
		}

		/** The user of the auth_token header; 20029 when it is missing or unknown. */
		public Store.User requireUser() {
			Store.User u = user();
			if (u == null)
				throw new ApiError(20029);
			return u;
		}
	}

	private final HttpServer http;
	private final ExecutorService executor;
	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private final Store store;
	/** While true every API call answers 10002 (系统维护中). */
	public volatile boolean maintenance;

	private ApiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store = new Store(baseUrl());
		http.createContext("/", this::api);
		http.createContext("/img/", this::image);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		Updates.register(this);
		FoodLists.register(this);
		Users.register(this);
		Accounts.register(this);
		Posting.register(this);
		Messages.register(this);
		FoodInfo.register(this);
		Likes.register(this);
		Follows.register(this);
		Connects.register(this);
		Settings.register(this);
		Binds.register(this);
	}

	/** Starts a server on that port (0 = any free port). */
	public static ApiServer start(int port) {
		try {
			ApiServer s = new ApiServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** For example http://127.0.0.1:8080 (no slash at the end). */
	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public Store store() {
		return store;
	}

	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** One page (1-based) of the list: {"List":[…],"Pager":{PageIndex,PageCount,PageSize,TotalCount}}. */
	public static Map<String, Object> page(List<?> all, int page, int size) {
		if (page < 1)
			throw new ApiError(10004);
		int from = Math.min((page - 1) * size, all.size());
		int to = Math.min(from + size, all.size());
		Map<String, Object> pager = new LinkedHashMap<String, Object>();
		pager.put("PageIndex", page);
		pager.put("PageCount", Math.max(1, (all.size() + size - 1) / size));
		pager.put("PageSize", size);
		pager.put("TotalCount", all.size());
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("List", new ArrayList<Object>(all.subList(from, to)));
		m.put("Pager", pager);
		return m;
	}

	private void api(HttpExchange ex) throws IOException {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		try {
			String path = ex.getRequestURI().getPath();
			Handler h = routes.get(path);
			if (maintenance)
				throw new ApiError(10002);
			if (h == null)
				throw new ApiError(10003);
			Call call = new Call(this, ex.getRequestHeaders().getFirst("auth_token"));
			readParams(ex, call);
			Object data = h.handle(call);
			answer.put("Status", 0);
			answer.put("ErrMsg", SUCCESS);
			answer.put("Data", data);
		} catch (ApiError e) {
			answer.put("Status", e.code);
			answer.put("ErrMsg", message(e.code));
			answer.put("Data", null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer.put("Status", 10001);
			answer.put("ErrMsg", message(10001));
			answer.put("Data", null);
		}
		send(ex, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static final Pattern IMAGE = Pattern.compile("/img/(?:s|\\d+_\\d+)_([a-z0-9]+)\\.[a-z]+");

	/** GET /img/s_<key>.<ext> and any /img/<W>_<H>_<key>.<ext>: the stored bytes. */
	private void image(HttpExchange ex) throws IOException {
		Matcher m = IMAGE.matcher(ex.getRequestURI().getPath());
		Store.Image img = m.matches() ? store.image(m.group(1)) : null;
		if (img == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		send(ex, img.contentType, img.bytes);
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void readParams(HttpExchange ex, Call call) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			parseForm(query, StandardCharsets.UTF_8, call.params);
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		if (body.length == 0)
			return;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			String boundary = headerParam(type, "boundary");
			if (boundary == null)
				throw new ApiError(10004);
			parseMultipart(body, boundary, call);
		} else {
			Charset cs = charset(type);
			parseForm(new String(body, StandardCharsets.ISO_8859_1), cs, call.params);
		}
	}

	private static void parseForm(String s, Charset cs, Map<String, String> into) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(name, cs).toLowerCase(Locale.ROOT), decode(value, cs));
		}
	}

	/** URL-decodes text whose raw bytes are held one per char (ISO-8859-1 or plain ASCII). */
	private static String decode(String s, Charset cs) {
		try {
			String ascii = URLDecoder.decode(s, StandardCharsets.ISO_8859_1);
			return new String(ascii.getBytes(StandardCharsets.ISO_8859_1), cs);
		} catch (IllegalArgumentException e) {
			throw new ApiError(10004);
		}
	}

	private static Charset charset(String contentType) {
		String cs = contentType == null ? null : headerParam(contentType, "charset");
		try {
			return cs == null ? StandardCharsets.UTF_8 : Charset.forName(cs);
		} catch (RuntimeException e) {
			return StandardCharsets.UTF_8;
		}
	}

	private static String headerParam(String header, String name) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "\\s*=\\s*(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
		if (!m.find())
			return null;
		return m.group(2) != null ? m.group(2) : m.group(1);
	}

	private static void parseMultipart(byte[] body, String boundary, Call call) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, crlf2, start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				throw new ApiError(10004);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String disposition = null, type = null;
			for (String line : head.split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon < 0)
					continue;
				String h = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
				if (h.equals("content-disposition"))
					disposition = line.substring(colon + 1);
				else if (h.equals("content-type"))
					type = line.substring(colon + 1).trim();
			}
			String name = disposition == null ? null : headerParam(disposition, "name");
			if (name != null) {
				String fileName = headerParam(disposition, "filename");
				String key = name.toLowerCase(Locale.ROOT);
				if (fileName != null)
					call.files.put(key, new Part(name, fileName, type, content));
				else
					call.params.put(key, new String(content, charset(type)));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	public static void main(String[] args) {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("API server at " + s.baseUrl());
	}
}
