/*
 * Followed car-owner entry: a code string with its list of CarEntity models.
 */
package cn.obritra.carbaby.model;

import java.util.List;

/** 关注的车主列表 */
public class CarState {
	public String code;
	public List<CarEntity> carModelVos;
}
