/*
 * Sends requests through HttpUtility to the address given by setAddress, which should be set
 * before any do method runs. doGet and doPost flatten names and values into a form string with
 * query, while doImagePost and doFilePost build a MultipartEntity instead. Every IOException is
 * turned into a JSON string by failure, so callers always receive a string to parse and never an
 * exception.
 */
package com.nornelio.internet;

import android.content.Context;

import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.util.StatusUtil;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * biz 层的网络请求：names[i] = values[i]，token 放在 auth_token 头里。
 * 网络失败时返回 ErrMsg 为"网络错误"的结果，状态为 9.01（超时）或 9.02
 */
public class Request {
	private Context context;
	private String address = "";

	public Request(Context context) {
		this.context = context;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String doGet(String[] names, Object[] values, String token) {
		try {
			return HttpUtility.send(address, query(names, values), false, token);
		} catch (IOException e) {
			return failure(e);
		}
	}

	public String doPost(String[] names, Object[] values, String token) {
		try {
			return HttpUtility.send(address, query(names, values), true, token);
		} catch (IOException e) {
			return failure(e);
		}
	}

	/**
	 * 上传图片数据
	 */
	public String doImagePost(String[] names, byte[] data, String token) {
		MultipartEntity entity = new MultipartEntity();
		// Only names[0] is used: it names both the part and its file, so "avatar" uploads the data
		// as "avatar.jpg".
		entity.addPart(names[0], new ByteArrayBody(data, names[0] + ".jpg"));
		try {
			return HttpUtility.send(address, entity, token);
		} catch (IOException e) {
			return failure(e);
		}
	}

	/**
	 * 上传文件 values[0]（字段 names[0]），其余为普通字段
	 */
	public String doFilePost(String[] names, String[] values, String token) {
		MultipartEntity entity = new MultipartEntity();
		entity.addPart(names[0], new FileBody(new File(values[0])));
		try {
			// Index 0 already holds the file part, so plain fields start at 1 and are sent as
			// UTF-8 text.
			for (int i = 1; i < names.length; i++) {
				entity.addPart(names[i], new StringBody(values[i], Charset.forName("UTF-8")));
			}
			return HttpUtility.send(address, entity, token);
		} catch (IOException e) {
			return failure(e);
		}
	}

	private String failure(IOException e) {
		// A SocketTimeoutException maps through "9.01" to 90001 and any other IOException through
		// "9.02" to 90002, giving for example {"Status":90001,"Data":null,"ErrMsg":"网络错误"}.
		return "{\"Status\":" + StatusUtil.status.get(e instanceof SocketTimeoutException ? "9.01" : "9.02")
				+ ",\"Data\":null,\"ErrMsg\":\"网络错误\"}";
	}

	private String query(String[] names, Object[] values) {
		Map<String, String> param = new LinkedHashMap<String, String>();
		// A null names array yields an empty form. String.valueOf turns a null value into "null",
		// and a repeated name keeps its first position but takes the last value, as LinkedHashMap
		// does.
		for (int i = 0; names != null && i < names.length; i++) {
			param.put(names[i], String.valueOf(values[i]));
		}
		return HttpUtility.form(param);
	}
}
