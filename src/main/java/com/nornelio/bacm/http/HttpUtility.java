/*
 * Performs the app's HTTP calls on HttpURLConnection: form-encoded GET or POST, an avatar
 * multipart upload, and a file multipart upload with progress. Every path goes through open, which
 * rewrites the host with address, sets 20-second connect and read timeouts and adds the auth_token
 * header. It then goes through read, which accepts only HTTP 200 bodies starting with "{". The
 * instance methods turn any IOException into a YamiException through error, while the static send
 * overloads pass IOException to the caller. The instance methods read GlobalContext.user, so a
 * user object must be set before they are called.
 */
package com.nornelio.bacm.http;

import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.file.FileUploaderHttpHelper;
import com.nornelio.biz.CustomMultiPartEntity;
import com.nornelio.util.PrompUtil;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 网络请求：普通请求、头像上传、图片上传。失败时抛出 YamiException（超时 1.013，其它 1.014），
 * 每个请求都带上当前用户的 auth_token
 */
public class HttpUtility {
	private static final int TIMEOUT = 20000;
	/**
	 * Created eagerly; the class has no per-call fields, so one shared instance serves every
	 * caller.
	 */
	private static HttpUtility httpUtility = new HttpUtility();

	private HttpUtility() {
	}

	public static HttpUtility getInstance() {
		return httpUtility;
	}

	/**
	 * 设置了系统属性 api.server（如 http://127.0.0.1:8080）时，用它替换地址的协议和主机，路径和参数不变
	 */
	public static String address(String url) {
		String server = System.getProperty("api.server");
		if (server == null || server.equals("")) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

	public String executeNormalTask(HttpMethod httpMethod, String url,
			Map<String, String> param) throws YamiException {
		try {
			// Only HttpMethod.Post sends a body; every other method puts the query on the URL.
			return send(url, form(param), httpMethod == HttpMethod.Post,
					GlobalContext.user.getToKen());
		} catch (IOException e) {
			throw error(e);
		}
	}

	public String executeUploadAvater(String url, byte[] data)
			throws YamiException {
		// A single part named "avatar" with file name avatar.jpg; send is reached without a
		// listener, so no progress is reported.
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("avatar", new ByteArrayBody(data, "avatar.jpg"));
		try {
			return send(url, entity, GlobalContext.user.getToKen());
		} catch (IOException e) {
			throw error(e);
		}
	}

	public String executeUploadTask(String url, Map<String, String> param,
			String path, String paramName,
			final FileUploaderHttpHelper.ProgressListener listener)
			throws YamiException {
		// Wraps the caller's listener so that bytes written by the entity are passed on as running
		// totals.
		CustomMultiPartEntity entity = new CustomMultiPartEntity(
				new CustomMultiPartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						listener.transferred(num);
					}
				});
		try {
			// Unlike form, a null param map throws NullPointerException here.
			for (Map.Entry<String, String> entry : param.entrySet()) {
				entity.addPart(entry.getKey(), new StringBody(entry.getValue(),
						Charset.forName("UTF-8")));
			}
			// The file part comes after the text fields in the body.
			entity.addPart(paramName, new FileBody(new File(path)));
			String res = send(url, entity, GlobalContext.user.getToKen(), listener);
			// completed is reported only after read has returned a JSON body; on any IOException
			// the listener never sees completion.
			listener.completed();
			return res;
		} catch (IOException e) {
			throw error(e);
		}
	}

	/**
	 * 参数编码成 a=1&b=2 的形式，param 可以为 null
	 */
	public static String form(Map<String, String> param) {
		StringBuilder query = new StringBuilder();
		if (param != null) {
			for (Map.Entry<String, String> entry : param.entrySet()) {
				// The separator goes before every pair except the first. For example, {a=1, b=x y}
				// gives "a=1&b=x+y", in the map's iteration order.
				query.append(query.length() == 0 ? "" : "&")
						.append(encode(entry.getKey())).append('=')
						.append(encode(entry.getValue()));
			}
		}
		return query.toString();
	}

	/**
	 * 表单请求：post 为 false 时参数放在地址后面
	 */
	public static String send(String url, String query, boolean post,
			String token) throws IOException {
		// An empty query leaves a GET URL untouched; otherwise "/list?p=1" plus "q=2" becomes
		// "/list?p=1&q=2".
		if (!post && query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = open(url, token);
		if (post) {
			// setDoOutput must come before getOutputStream; the body is the UTF-8 bytes of the
			// already encoded query.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		}
		return read(conn);
	}

	public static String send(String url, MultipartEntity entity, String token)
			throws IOException {
		return send(url, entity, token, null);
	}

	private static String send(String url, MultipartEntity entity,
			String token, FileUploaderHttpHelper.ProgressListener listener)
			throws IOException {
		HttpURLConnection conn = open(url, token);
		conn.setDoOutput(true);
		// The content type comes from the entity, so the multipart boundary in the header matches
		// the one writeTo writes.
		conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
		OutputStream out = conn.getOutputStream();
		entity.writeTo(out);
		out.close();
		// Called after the whole body has been written and before read blocks on the response
		// code.
		if (listener != null) {
			listener.waitServerResponse();
		}
		return read(conn);
	}

	private static HttpURLConnection open(String url, String token)
			throws IOException {
		// address is applied here, so every request, including the static send overloads, follows
		// api.server.
		HttpURLConnection conn = (HttpURLConnection) new URL(address(url))
				.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// A null or empty token sends no header, so logged-out requests go without auth_token.
		if (token != null && !token.equals("")) {
			conn.setRequestProperty("auth_token", token);
		}
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			// Any status other than 200, including redirects and 201, becomes an IOException,
			// which error maps to prompt 1.014.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			String text = body.toString("UTF-8");
			// 不是 JSON 的回应（如网关的网页）按连接失败处理
			if (!text.trim().startsWith("{")) {
				throw new IOException("not JSON");
			}
			return text;
		} finally {
			conn.disconnect();
		}
	}

	private static String encode(String value) {
		try {
			// A null value encodes as empty text, so a null entry yields "key=". The catch does
			// not normally run, because the Java platform always supports UTF-8.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			return value;
		}
	}

	private static YamiException error(IOException e) {
		// Only SocketTimeoutException maps to 1.013; every other IOException, including HTTP
		// errors and non-JSON bodies, maps to 1.014.
		return new YamiException(PrompUtil.promp.get(
				e instanceof SocketTimeoutException ? "1.013" : "1.014"));
	}
}
