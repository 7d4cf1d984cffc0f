/*
 * Friend record with public fields, filled in one step by its constructor. It carries ids,
 * nickname, icon, car-owner flag and remark names in both directions, plus code and flag.
 */
package cn.obritra.carbaby.model;

//添加好友
public class AddFriendEntity {

	public String friendsUserId;
	public String imUserId;
	public String nickname;
	public int carOwner;
	public String icon;
	public String meToFriendsRemarkName;
	public String friendsToMeRemarkName;
	public String code;
	public boolean flag;
	/**
	 * Assigns all nine arguments as given, with no checks; null strings stay null.
	 */
	public AddFriendEntity(String friendsUserId, String imUserId, String nickname,
			int carOwner, String icon, String meToFriendsRemarkName,
			String friendsToMeRemarkName, String code, boolean flag) {
		super();
		this.friendsUserId = friendsUserId;
		this.imUserId = imUserId;
		this.nickname = nickname;
		this.carOwner = carOwner;
		this.icon = icon;
		this.meToFriendsRemarkName = meToFriendsRemarkName;
		this.friendsToMeRemarkName = friendsToMeRemarkName;
		this.code = code;
		this.flag = flag;
	}

	
	
}
