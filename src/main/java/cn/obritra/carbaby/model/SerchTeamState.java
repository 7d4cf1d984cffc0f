/*
 * Response wrapper holding a message and a list of SerchTeamEntity results.
 */
package cn.obritra.carbaby.model;

import java.util.List;

public class SerchTeamState {
	public String msg;
	public List<SerchTeamEntity> result;
}
