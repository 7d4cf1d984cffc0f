/*
 * Stand-in for the Baidu location SDK: a small working replacement written for this project.
 * LocationSetting (a helper of the stand-in, not an SDK class) reads the device location this
 * machine pretends to be at: System property "carbaby.location" =
 * "lat,lng[,province,city,address]", default "39.9087,116.3975,北京市,北京市,北京市东城区".
 * The map search stand-ins place their answers around the same point.
 */
package com.baidu.location;

public final class LocationSetting {

	public static final String DEFAULT = "39.9087,116.3975,北京市,北京市,北京市东城区";

	public final double latitude;
	public final double longitude;
	/** 省, 市, 地址: 设置里没有时为 null */
	public final String province;
	public final String city;
	public final String address;

	private LocationSetting(double latitude, double longitude, String province, String city, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.address = address;
	}

	/** 读当前设置; 格式不对时用默认值 */
	public static LocationSetting read() {
		LocationSetting setting = parse(System.getProperty("carbaby.location", DEFAULT));
		return setting != null ? setting : parse(DEFAULT);
	}

	private static LocationSetting parse(String value) {
		String[] parts = value.split(",", -1);
		if (parts.length < 2) {
			return null;
		}
		try {
			double lat = Double.parseDouble(parts[0].trim());
			double lng = Double.parseDouble(parts[1].trim());
			return new LocationSetting(lat, lng, part(parts, 2), part(parts, 3), part(parts, 4));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String part(String[] parts, int index) {
		if (index >= parts.length) {
			return null;
		}
		String s = parts[index].trim();
		return s.length() == 0 ? null : s;
	}
}
