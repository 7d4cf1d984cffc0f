/*
 * Response wrapper holding a message and one UserInfoVo result.
 */
package cn.obritra.carbaby.model;

public class UserInfoState {
	public String msg;
	public UserInfoVo result;
}
