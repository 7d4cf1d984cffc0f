/*
 * Same fields as CarOwnerEntity, used as the result of the certified car-model query.
 */
package cn.obritra.carbaby.model;

/** 获取车主认证车型接口实体 */
public class CarOwnerProveEntity {
	public String id;
	public String userId;
	public String provinceCode;
	public String carModelId;
	public String carModelLogo;
	public String carModelName;
	public String carLiceneNum;
	public String engineNum;
	public String carFrameNum;
	public String createDate;
}
