package cn.obritra.carbaby.model;

import java.io.Serializable;

/**
 * There is no no-argument constructor, so building one needs all nine values in parameter order.
 */
public class SerchTeamEntity implements Serializable {

	public String id;
	public String icon;
	public String name;
	public String teamLeader;
	public String userId;

	/**
	 * @param id
	 * @param icon
	 * @param name
	 * @param teamLeader
	 * @param userId
	 * @param count
	 * @param province
	 * @param city
	 * @param address
	 */
	public SerchTeamEntity(String id, String icon, String name, String teamLeader, String userId, String count, String province, String city,
			String address) {
		super();
		this.id = id;
		this.icon = icon;
		this.name = name;
		this.teamLeader = teamLeader;
		this.userId = userId;
		this.count = count;
		this.province = province;
		this.city = city;
		this.address = address;
	}

	/**
	 * Declared after the constructor, which still sets them. count is a string, not a number.
	 */
	public String count;
	public String province;
	public String city;
	public String address;

}
