/*
 * One fan-list row: id, user id, nickname, description and icon.
 */
package cn.obritra.carbaby.model;

//车迷列表实体类
public class CarBayFansEntity {
	
	public String id;
	public String userId;
	public String nickname;
	public String description;
	public String icon;
}
