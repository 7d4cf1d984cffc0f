/*
 * Stand-in for the Baidu map search SDK: a small working replacement written for this project.
 * SuggestionResult is the answer of a suggestion request: the suggested place names (never null).
 */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {

	/** 一条建议: 地名, 城市, 区县 */
	public static class SuggestionInfo {
		public String key;
		public String city;
		public String district;
	}

	private final List<SuggestionInfo> suggestions;

	SuggestionResult(List<SuggestionInfo> suggestions) {
		this.suggestions = suggestions;
		this.error = suggestions.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return new ArrayList<SuggestionInfo>(suggestions);
	}
}
