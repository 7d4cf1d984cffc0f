/*
 * Result of the all-posts query: a message plus a list of CarbayAllEntity items.
 */
package cn.obritra.carbaby.model;

import java.util.List;

//车评所有
public class CarBayAllState {
	
	public String msg;
	public List<CarbayAllEntity> result;
}
