/*
 * Result of a registration step: chat login name, chat password and a token.
 */
package cn.obritra.carbaby.model;

public class Register1Entity {

	public String imPassword;
	public String token;
	public String imUsername;
}
