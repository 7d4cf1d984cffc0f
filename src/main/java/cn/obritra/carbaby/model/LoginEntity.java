/*
 * Serializable login result: user and IM credentials, profile, identity, invitation, token and
 * share URLs, with the violation flag held as a String.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;
import java.util.List;

/** 登陆接口信息 */
public class LoginEntity implements Serializable{
	public String userId;
	public String imUsername;
	public String imPassword;
	public String nickname;
	public int age;
	public List<PersonServiceEntity> service;
	public String icon;
	public int sex;
	public int identity;
	public String invitation;
	public int carOwner;
	public String token;
	public String modelShareUrl;
	public String carTeamShareUrl;
	public String isHaveViolation;
}
