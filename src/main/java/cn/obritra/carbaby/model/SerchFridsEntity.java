/*
 * One user found by a friend search, with profile fields, services, a user id and a separate chat
 * user id.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;
import java.util.List;

public class SerchFridsEntity implements Serializable {

	public String nickname;

	public int sex;

	public String signature;

	public String icon;

	public String userId;

	public int age;

	public int carOwner;

	public List<PersonServiceEntity> service;

	public String imUserId;

}
