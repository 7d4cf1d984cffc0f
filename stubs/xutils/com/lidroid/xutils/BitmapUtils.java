// Stand-in for the xUtils library, written for this project: loads an image (http(s) URL or local file path) on a background thread and sets it on a view.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

	private static final String TAG = "BitmapUtils";

	private static final int TIMEOUT = 15 * 1000;

	/** 内存缓存: uri -> 图片 (最多 40 张) */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(40);

	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, TAG);
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Context context;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
		this.context = context;
	}

	/**
	 * 显示图片; 列表行会复用 view, 所以只在 view 的 tag 仍是该 uri 时设置
	 */
	public <T extends View> void display(final T container, final String uri) {
		if (container == null) {
			return;
		}
		if (uri == null || uri.length() == 0) {
			// 之前未完成的加载不再设置到这个 view 上
			container.setTag(null);
			return;
		}
		container.setTag(uri);
		// Only this in-memory cache of 40 bitmaps is checked. The xUtils library also keeps a disk
		// cache, so here an image evicted from memory is read again from the network or file.
		Bitmap cached = CACHE.get(uri);
		if (cached != null) {
			show(container, cached);
			return;
		}
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap == null) {
					return;
				}
				CACHE.put(uri, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (uri.equals(container.getTag())) {
							show(container, bitmap);
						}
					}
				});
			}
		});
	}

	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	/** 读取图片数据 (网络或本地文件) 并解码, 失败时为 null */
	private static Bitmap load(String uri) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(uri);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			byte[] data = out.toByteArray();
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			Log.w(TAG, "load " + uri + " failed: " + e);
			return null;
		} catch (RuntimeException e) {
			Log.w(TAG, "decode " + uri + " failed: " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.w(TAG, "close " + uri + " failed: " + e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
