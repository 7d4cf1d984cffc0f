/*
 * Serializable post in the all-posts feed. It holds author, content, praise, comment and forward
 * counts as ints, praise and attention markers as strings, a delete-permission level and its
 * photos.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;
import java.util.List;

/** 车迷所有 */
public class CarbayAllEntity  implements Serializable{
	
	public String id;
	public String userId;
	public String icon;
	public String nickname;
	public String createDate;
	public String content;
	public int praiseAmount;
	public int commentAmount;
	public int forwardAmount;
	public String praise;
	public String attention;
	public int delExtentOfPower;
	public List<PhotoEntity> modelPhotos;
}
