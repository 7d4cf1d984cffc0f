/*
 * Serializable service record pairing a service code with optional start and end strings, all set
 * once through the constructor.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;

/** 用户提供的用车服务（code 见 Constant.SERVICE_CODE，拼车时有起点和终点） */
public class PersonServiceEntity implements Serializable {
	public String code;
	public String start;
	public String end;

	public PersonServiceEntity(String code, String start, String end) {
		this.code = code;
		this.start = start;
		this.end = end;
	}

}
