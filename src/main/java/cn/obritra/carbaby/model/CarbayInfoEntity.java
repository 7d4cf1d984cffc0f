/*
 * Profile details for a user in the fan section: description, background, creation date, favorite
 * and fan counts, state, icon and attention.
 */
package cn.obritra.carbaby.model;

//车迷详情
public class CarbayInfoEntity {
	
	public String id;
	public String userId;
	public String nickname;
	public String description;
	public String background;
	public String createDate;
	public int favoriteNum;
	public int fansNum;
	public int state;
	public String icon;
	public String attention;
	/**
	 * Sets all eleven fields from the arguments.
	 */
	public CarbayInfoEntity(String id, String userId, String nickname,
			String description, String background, String createDate,
			int favoriteNum, int fansNum, int state, String icon,
			String attention) {
		super();
		this.id = id;
		this.userId = userId;
		this.nickname = nickname;
		this.description = description;
		this.background = background;
		this.createDate = createDate;
		this.favoriteNum = favoriteNum;
		this.fansNum = fansNum;
		this.state = state;
		this.icon = icon;
		this.attention = attention;
	}
	/**
	 * Leaves every String null and every int 0, so fields must be filled afterwards.
	 */
	public CarbayInfoEntity() {
		
	}
	
	
}
