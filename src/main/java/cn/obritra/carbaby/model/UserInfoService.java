/*
 * One service entry with start, end and code, all kept as strings.
 */
package cn.obritra.carbaby.model;

public class UserInfoService {
	
	public String start;
	
	public String end;
	
	public String  code;

}
