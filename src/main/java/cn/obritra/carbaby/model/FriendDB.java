/*
 * Contact-list friend stored through the xUtils database layer. @Table maps the class to table
 * "friend", and each @Column maps a field to a column of the same name. The inherited int id from
 * EntityBase is the only field outside these columns.
 */
package cn.obritra.carbaby.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

//通讯录好友数据库模型
@Table(name = "friend")
public class FriendDB extends EntityBase {
	
	@Column(column = "friendsUserId")
	public String friendsUserId;
	@Column(column = "imUserId")
	public String imUserId;
	@Column(column = "nickname")
	public String nickname;
	@Column(column = "carOwner")
	public int carOwner;
	@Column(column = "icon")
	public String icon;
	@Column(column = "meToFriendsRemarkName")
	public String meToFriendsRemarkName;
	@Column(column = "friendsToMeRemarkName")
	public String friendsToMeRemarkName;
	@Column(column = "code")
	public String code;
	
	/**
	 * Prints the column fields only; the inherited id is left out.
	 */
	@Override
	public String toString() {
		return "FriendDB [friendsUserId=" + friendsUserId + ", imUserId="
				+ imUserId + ", nickname=" + nickname + ", carOwner="
				+ carOwner + ", icon=" + icon + ", meToFriendsRemarkName="
				+ meToFriendsRemarkName + ", friendsToMeRemarkName="
				+ friendsToMeRemarkName + ", code=" + code + "]";
	}

	
	/**
	 * Sets the eight column fields; id is not set here, so it stays 0 until assigned elsewhere.
	 */
	public FriendDB(String friendsUserId, String imUserId, String nickname,
			int carOwner, String icon, String meToFriendsRemarkName,
			String friendsToMeRemarkName, String code) {
		super();
		this.friendsUserId = friendsUserId;
		this.imUserId = imUserId;
		this.nickname = nickname;
		this.carOwner = carOwner;
		this.icon = icon;
		this.meToFriendsRemarkName = meToFriendsRemarkName;
		this.friendsToMeRemarkName = friendsToMeRemarkName;
		this.code = code;
	}


	/**
	 * Leaves all fields null or 0; values are assigned field by field afterwards.
	 */
	public FriendDB() {
		
	}
	
}
