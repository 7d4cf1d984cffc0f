/*
 * Serializable violation record for the message screen. Place data includes province, city code
 * and coordinates as doubles. It also holds plate, act, date, area, a fine and point penalty
 * stored as strings, and solve, push-state and violation-code markers.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;

//消息界面违章列表
public class MesVioEntity implements Serializable {
	public String id;
	public String userId;
	public String province;
	public double longitude;
	public double latitude;
	public String cityCode;
	public String carLiceneNum;
	public String violationAct;
	public String violationDate;
	public String violationArea;
	public String fine;
	public String pointPenalty;
	public String createDate;
	public String solve;
	public String pushState;
	public String violationCode;
	
}
