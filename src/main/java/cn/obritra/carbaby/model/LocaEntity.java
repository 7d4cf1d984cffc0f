/*
 * Serializable record of an address with longitude, latitude, province and city.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;

/** 车队位置 */
public class LocaEntity implements Serializable {
	public String address;
	public double longitude;
	public double latitude;
	public String province;
	public String city;

}
