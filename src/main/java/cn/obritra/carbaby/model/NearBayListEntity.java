/*
 * One user in a nearby list. Distance stays a string, and services use UserInfoService.
 */
package cn.obritra.carbaby.model;

import java.util.List;

public class NearBayListEntity {
	
	public String signature;
	
	public String nickname;
	
	public String id;
	
	public String distance;
	
	public int sex;
	
	public String icon;
	
	public int carOwner;
	
	public List<UserInfoService> service;
	
	public int age;

}
