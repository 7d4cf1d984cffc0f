/*
 * Serializable contact-list car team: name, icon, place, team leader, and member count stored as a
 * String.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;

/** 通讯录车队列表 */
public class ConstantTeamEntity  implements Serializable{

	public String id;
	public String name;
	public String icon;
	public String province;
	public String city;
	public String address;
	public String count;
	public String teamLeader;
}
