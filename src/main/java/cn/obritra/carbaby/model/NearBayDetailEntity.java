/*
 * Holds one user's full profile from a detail reply: chat id, personal details, location, car
 * model and logo, services and car teams. toString prints every field for logging.
 */
package cn.obritra.carbaby.model;

import java.util.List;

public class NearBayDetailEntity {

	public String constellation;
	public String id;
	public String imId;
	public String nickname;
	public int sex;
	public int age;
	public String birthday;
	public int carOwner;
	public List<PersonServiceEntity> service;
	public String icon;
	public String area;
	public String job;
	public String hobby;
	public String signature;
	/**
	 * Coordinates are kept as strings, not numbers, so any distance math must parse them first.
	 */
	public String longitude;
	public String latitude;
	public String model;
	public String logo;
	public List<CarTeamEntity> carTeam;
	public String carOwnerProve;
	public String relation;
	public String friendsToMe;
	public String meToFriends;
	@Override
	public String toString() {
		// Lists service and carTeam through their own toString, so list items print only as those
		// types print them.
		return "NearBayDetailEntity [id=" + id + ", imId=" + imId + ", nickname=" + nickname + ", sex=" + sex + ", age=" + age + ", birthday=" + birthday
				+ ", carOwner=" + carOwner + ", service=" + service + ", constellation=" + constellation + ", icon=" + icon + ", area=" + area + ", job="
				+ job + ", hobby=" + hobby + ", signature=" + signature + ", longitude=" + longitude + ", latitude=" + latitude + ", model=" + model
				+ ", logo=" + logo + ", carTeam=" + carTeam + ", carOwnerProve=" + carOwnerProve + ", relation=" + relation + ", friendsToMe="
				+ friendsToMe + ", meToFriends=" + meToFriends + "]";
	}
	

}
