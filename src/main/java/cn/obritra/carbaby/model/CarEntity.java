/*
 * Serializable car-model record; SortAdapter derives letter headers and section positions from its
 * code field.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;

/** 车型实体类（code 为车型名称的首字母） */
public class CarEntity implements Serializable {
	public String id;
	public String name;
	public String logo;
	public String code;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

}
