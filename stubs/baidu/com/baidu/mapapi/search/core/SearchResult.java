/*
 * Stand-in for the Baidu map search SDK: a small working replacement written for this project.
 * SearchResult is the base of the search answers; `error` tells whether anything was found.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
	}

	/** NO_ERROR 有结果, RESULT_NOT_FOUND 没有结果 */
	public ERRORNO error;
}
