/*
 * One point of interest with name, city, address and double coordinates. The constructor takes
 * longitude before latitude, so callers must keep that order.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;

public class PoiInfoEntity implements Serializable {
	public String name;
	public double longitude;
	public double latitude;
	public String city;
	public String address;

	public PoiInfoEntity(String name, double longitude, double latitude, String city, String address) {
		this.name = name;
		this.longitude = longitude;
		this.latitude = latitude;
		this.city = city;
		this.address = address;
	}

}
