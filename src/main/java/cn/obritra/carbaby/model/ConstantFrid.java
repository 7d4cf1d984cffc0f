/*
 * Contact-list friend: ids, nickname, icon, car-owner flag, code and remark names in both
 * directions.
 */
package cn.obritra.carbaby.model;

//通讯录好友列表
public class ConstantFrid {
	
	public String remarkName;
	public String friendsUserId;
	public String imUserId;
	public String nickname;
	public int carOwner;
	public String icon;
	public String meToFriendsRemarkName;
	public String friendsToMeRemarkName;
	public String code;
	
}
