/*
 * Certified car-model result: a message plus a single CarOwnerProveEntity.
 */
package cn.obritra.carbaby.model;

/** 获取车主认证车型接口状态 */
public class CarOwnerProveState {
	public String msg;
	public CarOwnerProveEntity result;
}
