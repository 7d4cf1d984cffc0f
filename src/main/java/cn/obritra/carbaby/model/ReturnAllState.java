/*
 * Response wrapper whose result is an untyped Object, for replies of any shape.
 */
package cn.obritra.carbaby.model;

public class ReturnAllState {
	public String msg;
	public Object result;
}
