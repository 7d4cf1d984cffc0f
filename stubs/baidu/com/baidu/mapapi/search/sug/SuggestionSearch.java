/*
 * Stand-in for the Baidu map search SDK: a small working replacement written for this project.
 * SuggestionSearch answers on the main looper with names that start with the keyword asked
 * (the keyword, keyword + "路", keyword + "广场"), in the asked city; the district is the part of
 * the "carbaby.location" address after that city (e.g. "东城区"), or "" when it does not match.
 * An empty keyword gets an empty list.
 */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationSetting;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

	private static final String[] SUFFIXES = { "", "路", "广场" };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public void requestSuggestion(SuggestionSearchOption option) {
		final SuggestionResult result = new SuggestionResult(suggest(option));
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnGetSuggestionResultListener l = listener;
				if (l != null) {
					l.onGetSuggestionResult(result);
				}
			}
		});
	}

	/** 不再回答: 取消还没送出的回答 */
	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private static List<SuggestionResult.SuggestionInfo> suggest(SuggestionSearchOption option) {
		List<SuggestionResult.SuggestionInfo> list = new ArrayList<SuggestionResult.SuggestionInfo>();
		String keyword = option.keyword == null ? "" : option.keyword.trim();
		if (keyword.length() == 0) {
			return list;
		}
		String city = option.city == null ? "" : option.city;
		String district = district(city);
		for (String suffix : SUFFIXES) {
			SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
			info.key = keyword + suffix;
			info.city = city;
			info.district = district;
			list.add(info);
		}
		return list;
	}

	/** 设置地址里城市之后的部分 ("北京市东城区" -> "东城区") */
	private static String district(String city) {
		String address = LocationSetting.read().address;
		if (address == null || city.length() == 0) {
			return "";
		}
		int at = address.indexOf(city);
		if (at < 0) {
			return "";
		}
		String rest = address.substring(at + city.length());
		// 问的是 "北京", 地址写作 "北京市..." 时去掉 "市"
		if (!city.endsWith("市") && rest.startsWith("市")) {
			rest = rest.substring(1);
		}
		return rest;
	}
}
