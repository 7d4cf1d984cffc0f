/*
 * Response wrapper holding a message and one ViolaEntity result.
 */
package cn.obritra.carbaby.model;

public class ViolaState {
	public String msg;
	public ViolaEntity result;
}
