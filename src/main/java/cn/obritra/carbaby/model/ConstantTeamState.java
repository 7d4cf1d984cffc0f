/*
 * Contact team-list result: a message plus a list of ConstantTeamEntity entries.
 */
package cn.obritra.carbaby.model;

import java.util.List;

public class ConstantTeamState {
	public String msg;
	public List<ConstantTeamEntity> result;
}
