/*
 * Serializable car-team member holding user id, icon, nickname, team-leader value and join date.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;

/** 车队成员 */
public class CarTeamMebEntity implements Serializable {

	public String userId;
	public String icon;
	public String nickname;
	public String teamLeader;
	public String createDate;

	/**
	 * Copies the five arguments into the fields unchanged.
	 */
	public CarTeamMebEntity(String userId, String icon, String nickname,
			String teamLeader, String createDate) {
		super();
		this.userId = userId;
		this.icon = icon;
		this.nickname = nickname;
		this.teamLeader = teamLeader;
		this.createDate = createDate;
	}

}
