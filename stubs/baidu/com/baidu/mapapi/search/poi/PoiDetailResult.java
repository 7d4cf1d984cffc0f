/*
 * Stand-in for the Baidu map search SDK: a small working replacement written for this project.
 * PoiDetailResult is the answer type of a place-detail search, which this app never asks for;
 * the stand-in has no detail search, so none is ever delivered.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
