/*
 * Response wrapper whose result is a single plain string.
 */
package cn.obritra.carbaby.model;

public class ReturnState {

	public String msg;
	public String result;
}
