/*
 * User profile plus device details such as platform, MAC address, model, IMEI and version, with
 * coordinates kept as strings.
 */
package cn.obritra.carbaby.model;

import java.util.List;

public class PersonInfoEntity {
	public String platform;
	public String macAddr;
	public String loginPhoneNo;
	public String mobileModel;
	public String birthday;
	public String nickname;
	public int sex;
	public int carOwner;
	public List<PersonServiceEntity> service;
	public String latitude;
	public String longitude;
	public String version;
	public String imei;
}
