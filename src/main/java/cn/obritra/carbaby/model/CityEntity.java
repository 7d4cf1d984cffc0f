/*
 * Serializable city for violation queries: province and city names and codes, an abbreviation, and
 * four int settings.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;

/** 查询违章城市实体类 */
public class CityEntity implements Serializable {
	public String code;
	public String provinceName;
	public String provinceCode;
	public String cityCode;
	public String cityName;
	public String abbr;
	public int engineno;
	public int engine;
	public int classno;
	public int classa;
}
