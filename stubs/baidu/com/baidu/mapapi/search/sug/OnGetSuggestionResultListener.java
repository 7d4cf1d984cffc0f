/*
 * Stand-in for the Baidu map search SDK: a small working replacement written for this project.
 * OnGetSuggestionResultListener receives SuggestionSearch's answers on the main looper.
 */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

	void onGetSuggestionResult(SuggestionResult result);
}
