/*
 * Serializable friend-application record: applicant ids, icon, nickname, age, sex, car-owner flag
 * and service list.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;
import java.util.List;

//申请记录
public class FriendAppEntity implements Serializable {

	public String applyUserId;
	public String applyImId;
	public String icon;
	public String nickname;
	public int age;
	public int sex;
	public int carOwner;
	public List<PersonServiceEntity> service;

	/**
	 * Keeps the given service list reference rather than a copy.
	 */
	public FriendAppEntity(String applyUserId, String applyImId, String icon,
			String nickname, int age, int sex, int carOwner,
			List<PersonServiceEntity> service) {
		super();
		this.applyUserId = applyUserId;
		this.applyImId = applyImId;
		this.icon = icon;
		this.nickname = nickname;
		this.age = age;
		this.sex = sex;
		this.carOwner = carOwner;
		this.service = service;
	}

	/**
	 * The service part is printed with the list's own toString, which prints each
	 * PersonServiceEntity through its toString.
	 */
	@Override
	public String toString() {
		return "FriendAppEntity [applyUserId=" + applyUserId + ", applyImId="
				+ applyImId + ", icon=" + icon + ", nickname=" + nickname
				+ ", age=" + age + ", sex=" + sex + ", carOwner=" + carOwner
				+ ", service=" + service + "]";
	}

}
