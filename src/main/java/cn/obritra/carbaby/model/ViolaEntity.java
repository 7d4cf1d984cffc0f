/*
 * Ties a user and a car model to a province and city, a licence number, and engine and frame
 * numbers. Each number has its own need and digit settings, and the class is Serializable so it
 * can be passed whole.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;

public class ViolaEntity implements Serializable {
	public String id;

	@Override
	public String toString() {
		// Prints every field, so logs will show the licence, engine and frame numbers in full.
		return "ViolaEntity [id=" + id + ", userId=" + userId + ", carModelId=" + carModelId + ", carModelName=" + carModelName + ", carModelLogo="
				+ carModelLogo + ", provinceName=" + provinceName + ", provinceCode=" + provinceCode + ", provinceShortName=" + provinceShortName
				+ ", cityName=" + cityName + ", cityCode=" + cityCode + ", carLiceneNum=" + carLiceneNum + ", engineNeed=" + engineNeed + ", engineDigit="
				+ engineDigit + ", engineNum=" + engineNum + ", carFrameNeed=" + carFrameNeed + ", carFrameDigit=" + carFrameDigit + ", carFrameNum="
				+ carFrameNum + "]";
	}

	public String userId;
	public String carModelId;
	public String carModelName;
	public String carModelLogo;
	public String provinceName;
	public String provinceCode;
	public String provinceShortName;
	public String cityName;
	public String cityCode;
	public String carLiceneNum;
	/**
	 * Need and digit are int settings stored next to each number. Nothing here checks the number
	 * against them.
	 */
	public int engineNeed;
	public int engineDigit;
	public String engineNum;
	public int carFrameNeed;
	public int carFrameDigit;
	public String carFrameNum;

}
