/*
 * Serializable request for joining a car team, naming the user, the team, a list of user ids and
 * the team captain.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;
import java.util.List;

//加入车队
public class CarTeamApplyEntity implements Serializable{

	public String userId;
	public String carTeamId;
	public List<String> userIds;
	public String carTeamCaptainId;
	/**
	 * Stores the userIds list reference itself, so later changes to that list are visible through
	 * this object.
	 */
	public CarTeamApplyEntity(String userId, String carTeamId,
			List<String> userIds, String carTeamCaptainId) {
		super();
		this.userId = userId;
		this.carTeamId = carTeamId;
		this.userIds = userIds;
		this.carTeamCaptainId = carTeamCaptainId;
	}

	
	
}
