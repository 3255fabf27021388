// Working replacement of the mengyu UI/HTTP framework's HttpTaskBuilder: a form request run off the main thread.
package com.mengyu.framework.task.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mengyu.framework.task.http.callback.JsonCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class HttpTaskBuilder {
	private final String mUrl;
	private final Map<String, Object> mParams = new LinkedHashMap<String, Object>();
	private int mType;
	private JsonCallback mCallback;

	public HttpTaskBuilder(String url) {
		mUrl = url;
	}

	/** Null values are left out. */
	public HttpTaskBuilder addPostParam(String key, Object value) {
		if (value != null) {
			mParams.put(key, value);
		}
		return this;
	}

	/** 0: POST form (default), 1: GET with the params as query. */
	public HttpTaskBuilder setType(int type) {
		mType = type;
		return this;
	}

	public HttpTaskBuilder setCallback(JsonCallback callback) {
		mCallback = callback;
		return this;
	}

	/** Requests and parses on the executor; the callback gets the entity or the failure on the main thread. */
	public void executeOnExecutor(Context context, Executor executor) {
		final JsonCallback callback = mCallback;
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final Object entity = callback.parse(request());
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.callback(entity);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onHasAnyException(e);
						}
					});
				}
			}
		});
	}

	private String request() throws IOException {
		StringBuilder q = new StringBuilder();
		for (Map.Entry<String, Object> p : mParams.entrySet()) {
			q.append(q.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8"));
		}
		String url = mType == 1 && q.length() > 0 ? mUrl + (mUrl.contains("?") ? "&" : "?") + q : mUrl;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (mType == 0) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(q.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			conn.disconnect();
		}
	}
}
