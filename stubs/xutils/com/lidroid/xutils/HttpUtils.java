// Stand-in for the xUtils library, written for this project: sends a request over HttpURLConnection on a background thread and reports on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HttpUtils {

	private static final String CHARSET = "UTF-8";

	/** 连接和读取超时 (毫秒) */
	private int timeout = 15 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/**
	 * 在新线程中发送请求; onStart 先于结果回调, 都在主线程执行
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		// Nothing is returned. The xUtils library's send returns an HttpHandler, which the caller
		// can use to cancel the request.
		final int requestTimeout = timeout;
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		// This stub starts a new thread for each request, while the xUtils library runs requests
		// on a shared thread pool.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = request(method, url, params, requestTimeout);
					handler.post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) body));
						}
					});
				} catch (final HttpException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}, "HttpUtils");
		thread.setDaemon(true);
		thread.start();
	}

	private static String request(HttpRequest.HttpMethod method, String url, RequestParams params, int timeout)
			throws HttpException {
		HttpURLConnection conn = null;
		try {
			List<Map.Entry<String, Object>> entries = params == null ? null : params.getBodyParams();
			boolean multipart = false;
			if (entries != null) {
				for (Map.Entry<String, Object> entry : entries) {
					if (entry.getValue() instanceof File) {
						multipart = true;
					}
				}
			}
			byte[] body;
			String contentType;
			if (multipart) {
				String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
				body = multipartBody(entries, boundary);
				contentType = "multipart/form-data; boundary=" + boundary;
			} else {
				body = formBody(entries);
				contentType = "application/x-www-form-urlencoded; charset=" + CHARSET;
			}

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}

			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				copy(in, result);
				return new String(result.toByteArray(), CHARSET);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new HttpException(String.valueOf(e), e);
		} catch (RuntimeException e) {
			// 例如 URL 格式错误
			throw new HttpException(String.valueOf(e), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] formBody(List<Map.Entry<String, Object>> entries) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (entries != null) {
			for (Map.Entry<String, Object> entry : entries) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET));
				sb.append('=');
				sb.append(URLEncoder.encode((String) entry.getValue(), CHARSET));
			}
		}
		return sb.toString().getBytes(CHARSET);
	}

	private static byte[] multipartBody(List<Map.Entry<String, Object>> entries, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> entry : entries) {
			StringBuilder head = new StringBuilder();
			head.append("--").append(boundary).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append('"');
			if (entry.getValue() instanceof File) {
				File file = (File) entry.getValue();
				String type = URLConnection.guessContentTypeFromName(file.getName());
				head.append("; filename=\"").append(file.getName()).append("\"\r\n");
				head.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
				out.write(head.toString().getBytes(CHARSET));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
			} else {
				head.append("\r\n\r\n");
				out.write(head.toString().getBytes(CHARSET));
				out.write(((String) entry.getValue()).getBytes(CHARSET));
			}
			out.write("\r\n".getBytes(CHARSET));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
