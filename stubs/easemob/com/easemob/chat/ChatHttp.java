/*
 * Stand-in for the Easemob chat SDK: a small working replacement written for this project.
 * ChatHttp (internal to the stand-in) posts forms to the backend replacement's chat routes
 * (System property "carbaby.server" + "/v1/chat/..."), reads the {"msg":..,"result":..}
 * envelope with Gson, runs asynchronous work on one background thread (so sends keep their
 * order) and hands callbacks to the main looper.
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class ChatHttp {

	static final Gson GSON = new Gson();

	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "easemob-standin");
			t.setDaemon(true);
			return t;
		}
	});

	private static Handler mainHandler;

	/** 服务器的回答: msg 码和 result */
	static final class Reply {
		final String msg;
		final JsonElement result;

		Reply(String msg, JsonElement result) {
			this.msg = msg;
			this.result = result;
		}

		boolean ok() {
			return "200".equals(msg);
		}

		/** result 作为文字 (失败时服务器给的中文说明) */
		String text() {
			if (result == null || result.isJsonNull()) {
				return "";
			}
			return result.isJsonPrimitive() ? result.getAsString() : result.toString();
		}

		int code() {
			try {
				return Integer.parseInt(msg);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
	}

	private ChatHttp() {
	}

	static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** 以表单 POST 到 /v1/chat/<route>, 返回信封 */
	static Reply post(String route, Map<String, String> form) throws IOException {
		String root = System.getProperty("carbaby.server", "http://api.app-service.example");
		URL url = new URL(root + "/v1/chat/" + route);
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			String text = readAll(conn.getInputStream());
			JsonObject envelope;
			try {
				envelope = GSON.fromJson(text, JsonObject.class);
			} catch (RuntimeException e) {
				throw new IOException("bad answer from " + url + ": " + text, e);
			}
			if (envelope == null || !envelope.has("msg")) {
				throw new IOException("bad answer from " + url + ": " + text);
			}
			return new Reply(envelope.get("msg").getAsString(), envelope.get("result"));
		} finally {
			conn.disconnect();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
			return new String(buf.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	static void background(Runnable work) {
		WORKER.execute(work);
	}

	static synchronized void onMain(Runnable work) {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(work);
	}

	static void success(final com.easemob.EMCallBack cb) {
		if (cb == null) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				cb.onSuccess();
			}
		});
	}

	static void error(final com.easemob.EMCallBack cb, final int code, final String message) {
		if (cb == null) {
			return;
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				cb.onError(code, message);
			}
		});
	}
}
