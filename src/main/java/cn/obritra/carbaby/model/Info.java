/*
 * Serializable user profile: ids, nickname, sex, age, service list, icon and car-owner flag.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;
import java.util.List;

//user数据库模型
public class Info implements Serializable {

	public String userId;
	public String imUsername;
	public String nickname;
	public int sex;
	public int age;
	public List<PersonServiceEntity> service;
	public String icon;
	public int carOwner;

	/**
	 * Assigns all eight arguments directly; the service list is shared, not copied.
	 */
	public Info(String userId, String imUsername, String nickname, int sex,
			int age, List<PersonServiceEntity> service, String icon,
			int carOwner) {
		super();
		this.userId = userId;
		this.imUsername = imUsername;
		this.nickname = nickname;
		this.sex = sex;
		this.age = age;
		this.service = service;
		this.icon = icon;
		this.carOwner = carOwner;
	}

	/**
	 * The service list is printed through its own toString.
	 */
	@Override
	public String toString() {
		return "Info [userId=" + userId + ", imUsername=" + imUsername
				+ ", nickname=" + nickname + ", sex=" + sex + ", age=" + age
				+ ", service=" + service + ", icon=" + icon + ", carOwner="
				+ carOwner + "]";
	}


	/**
	 * Empty constructor leaving Strings null, ints 0 and service null.
	 */
	public Info() {
		
	}
	
}
