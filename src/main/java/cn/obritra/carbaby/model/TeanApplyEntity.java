/*
 * Describes one apply record for a car team: the team, its captain, the applying user, a result
 * string and a list of user ids.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;
import java.util.List;

public class TeanApplyEntity implements Serializable {
	public String carTeamId;
	public String carTeamIcon;
	public String carTeamName;
	public String result;
	public List<String> userIds;
	public String carTeamCaptainId;
	public String carTeamCaptainName;
	public String userIcon;
	public String userId;
	public String userName;

	public TeanApplyEntity() {
		super();
	}

}
