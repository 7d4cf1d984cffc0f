/*
 * Stand-in for the Baidu map SDK: a small working replacement written for this project.
 * LatLng is a point (latitude, longitude in degrees).
 */
package com.baidu.mapapi.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
