/*
 * Response wrapper with a message string and one NearBayDetailEntity as the result.
 */
package cn.obritra.carbaby.model;

public class NearBayDetailState {
	public String msg;
	public NearBayDetailEntity result;
}
