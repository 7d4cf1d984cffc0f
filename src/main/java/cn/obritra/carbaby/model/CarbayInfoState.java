/*
 * Profile-detail result: a message plus one CarbayInfoEntity.
 */
package cn.obritra.carbaby.model;

public class CarbayInfoState {
	public String msg;
	public CarbayInfoEntity result;
}
