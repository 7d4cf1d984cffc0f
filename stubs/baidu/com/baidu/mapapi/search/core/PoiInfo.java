/*
 * Stand-in for the Baidu map search SDK: a small working replacement written for this project.
 * PoiInfo is one place found by PoiSearch: name, city, address and location.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String name;
	public String city;
	public String address;
	public LatLng location;
}
