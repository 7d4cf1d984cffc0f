/*
 * Stand-in for the Baidu map search SDK: a small working replacement written for this project.
 * PoiSearch answers a city search on the main looper with places made from the keyword asked:
 * on page 0, the keyword itself and two of its gates, in the asked city, address = city + name,
 * located around the point of the setting "carbaby.location" (a little apart from each other).
 * An empty keyword, or a later page, finds nothing (RESULT_NOT_FOUND, empty list).
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationSetting;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	private static final String[] SUFFIXES = { "", "(东门)", "(西门)" };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchInCity(PoiCitySearchOption option) {
		final PoiResult result = new PoiResult(find(option));
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnGetPoiSearchResultListener l = listener;
				if (l != null) {
					l.onGetPoiResult(result);
				}
			}
		});
	}

	/** 不再回答: 取消还没送出的回答 */
	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private static List<PoiInfo> find(PoiCitySearchOption option) {
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		String keyword = option.keyword == null ? "" : option.keyword.trim();
		if (keyword.length() == 0 || option.pageNum != 0) {
			return list;
		}
		String city = option.city == null ? "" : option.city;
		LocationSetting here = LocationSetting.read();
		for (int i = 0; i < SUFFIXES.length; i++) {
			PoiInfo info = new PoiInfo();
			info.name = keyword + SUFFIXES[i];
			info.city = city;
			info.address = city + info.name;
			info.location = new LatLng(here.latitude + 0.002 * i, here.longitude + 0.003 * i);
			list.add(info);
		}
		return list;
	}
}
