/*
 * Builds a DefaultHttpClient whose single-argument execute rewrites the request URI through
 * HttpUtility.address before sending, with 20-second connect and socket timeouts.
 */
package com.nornelio.internet;

import com.nornelio.bacm.http.HttpUtility;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import java.io.IOException;
import java.net.URI;

/**
 * 上传用的 HttpClient，地址按 api.server 设置改写
 */
public class EBaseHttpClient {
	private static final int TIMEOUT = 20000;

	public HttpClient getHttpClient() {
		// The cast inside execute assumes every request is an HttpRequestBase, such as HttpGet or
		// HttpPost; any other HttpUriRequest type throws ClassCastException.
		DefaultHttpClient client = new DefaultHttpClient() {
			@Override
			public CloseableHttpResponse execute(HttpUriRequest request)
					throws IOException {
				((HttpRequestBase) request).setURI(URI.create(HttpUtility
						.address(request.getURI().toString())));
				return super.execute(request);
			}
		};
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		return client;
	}
}
