/*
 * Response wrapper holding a message and one RegsiterEntity result.
 */
package cn.obritra.carbaby.model;

public class RegisterState {
	public String msg;
	public RegsiterEntity result;
}
