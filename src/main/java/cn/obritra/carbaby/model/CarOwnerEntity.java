/*
 * Car-owner certification record: the user, province code, car model, licence, engine and frame
 * numbers.
 */
package cn.obritra.carbaby.model;

//车主认证
public class CarOwnerEntity {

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
