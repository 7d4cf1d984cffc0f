/*
 * Stand-in for the Baidu location SDK: a small working replacement written for this project.
 * LocationClient reports the location of the setting "carbaby.location" (see LocationSetting):
 * start() posts ONE BDLocation to each registered listener on the main looper; stop() before
 * that delivery cancels it. A later start() reports again.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private Runnable pending;

	public LocationClient(Context context) {
	}

	public synchronized void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** 开始定位: 在主线程报告一次位置 (已有一次等待报告时不再重复) */
	public synchronized void start() {
		if (pending != null) {
			return;
		}
		pending = new Runnable() {
			@Override
			public void run() {
				List<BDLocationListener> targets;
				synchronized (LocationClient.this) {
					if (pending != this) {
						return;
					}
					pending = null;
					targets = new ArrayList<BDLocationListener>(listeners);
				}
				BDLocation location = new BDLocation(LocationSetting.read());
				for (BDLocationListener listener : targets) {
					listener.onReceiveLocation(location);
				}
			}
		};
		handler.post(pending);
	}

	/** 停止定位: 取消还没送出的报告 */
	public synchronized void stop() {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
	}
}
