/*
 * A user's profile: personal details, car model and logo, area and string coordinates, signature,
 * and the list of PersonServiceEntity services.
 */
package cn.obritra.carbaby.model;

import java.util.List;

public class UserInfoVo {
	public String nickname;
	public int sex;
	public int age;
	public String birthday;
	public int carOwner;
	public String icon;
	public String logo;
	public String model;
	public String id;
	public String hobby;
	public String job;
	public String constellation;
	public String longitude;
	public String latitude;
	public String area;
	public String signature;
	public List<PersonServiceEntity> service;
}
