/*
 * Stand-in for the Baidu location SDK: a small working replacement written for this project.
 * BDLocation is one location fix: latitude, longitude and, when the setting gives them,
 * province, city and address.
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String addrStr;

	BDLocation(LocationSetting setting) {
		this.latitude = setting.latitude;
		this.longitude = setting.longitude;
		this.province = setting.province;
		this.city = setting.city;
		this.addrStr = setting.address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
