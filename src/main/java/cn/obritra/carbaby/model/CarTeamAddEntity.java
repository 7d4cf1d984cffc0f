/*
 * Car team as returned on creation: identity, place, intro, coordinates as doubles, and the member
 * list as CarTeamMebEntity.
 */
package cn.obritra.carbaby.model;

import java.util.List;

//创建车队
public class CarTeamAddEntity {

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
	public List<CarTeamMebEntity> memberVos;

}
