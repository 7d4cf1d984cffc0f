/*
 * Followed car-owner result: a message plus a list of CarState entries.
 */
package cn.obritra.carbaby.model;

import java.util.List;

/** 关注的车主列表 */
public class CarReturnState {
	public String msg;
	public List<CarState> result;
}
