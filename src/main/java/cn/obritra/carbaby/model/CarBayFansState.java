/*
 * Fan-list result: a message plus a list of CarBayFansEntity rows.
 */
package cn.obritra.carbaby.model;

import java.util.List;

public class CarBayFansState {
	public String msg;
	public List<CarBayFansEntity> result;
}
