/*
 * Car-team list row: id, owner user id, name, icon and team-leader value.
 */
package cn.obritra.carbaby.model;

/** 车队列表 */
public class CarTeamEntity {

	public String id;
	public String userId;
	public String name;
	public String icon;
	public String teamLeader;
}
