/*
 * Serializable car-team details, so it can be passed in an Intent or Bundle. It holds place,
 * intro, coordinates, geohash, creation date and the original member ids.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;
import java.util.List;

//车队详情
public class CarTeamInfo implements Serializable {

	public String id;
	public String userId;
	public String name;
	public String icon;
	public String province;
	public String city;
	public String address;
	public String intro;
	public double longitude;
	public double latitude;
	public String geohash;
	public String createDate;
	public List<String> originalMembers;
}
