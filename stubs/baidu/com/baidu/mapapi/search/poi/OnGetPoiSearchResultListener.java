/*
 * Stand-in for the Baidu map search SDK: a small working replacement written for this project.
 * OnGetPoiSearchResultListener receives PoiSearch's answers on the main looper.
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
