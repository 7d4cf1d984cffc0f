/*
 * A registered user's account data: user id, chat login, profile fields, services, an invitation
 * string and two share URLs, kept Serializable for passing whole.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;
import java.util.List;

public class RegsiterEntity implements Serializable {

	public String invitation;

	public int age;

	public String userId;

	public int sex;

	public String imUsername;

	public String imPassword;

	public int carOwner;

	public String nickname;

	public String icon;

	public List<PersonServiceEntity> service;

	public String modelShareUrl;
	public String carTeamShareUrl;

}
