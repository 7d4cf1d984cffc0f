/*
 * Response wrapper holding a message and one Register1Entity result.
 */
package cn.obritra.carbaby.model;

public class Register1State {

	public String msg;
	public Register1Entity result;
}
