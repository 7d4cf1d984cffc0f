/*
 * Serializable blacklist entry with id, nickname, remark name, icon and creation date.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;

/** 黑名单 */
public class BlackEntity implements Serializable{
	public String id;
	public String nickname;
	public String remarkName;
	public String icon;
	public String createDate;
}
