/*
 * Login result: a message plus one LoginEntity.
 */
package cn.obritra.carbaby.model;

/** 登陆接口状态 */
public class LoginState {
	public String msg;
	public LoginEntity result;
}
