/*
 * City-list result: a message plus a list of CityEntity entries.
 */
package cn.obritra.carbaby.model;

import java.util.List;

public class CityState {
	public String msg;
	public List<CityEntity> result;
}
