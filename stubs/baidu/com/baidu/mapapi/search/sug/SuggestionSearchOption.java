/*
 * Stand-in for the Baidu map search SDK: a small working replacement written for this project.
 * SuggestionSearchOption is what a suggestion request asks: keyword and city (fluent setters).
 */
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

	String keyword;
	String city;

	public SuggestionSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public SuggestionSearchOption city(String city) {
		this.city = city;
		return this;
	}
}
