/*
 * Service-list result: a message plus a list of PersonServiceEntity items.
 */
package cn.obritra.carbaby.model;

import java.util.List;

//服务列表
public class CarServiceState {
	public String msg;
	public List<PersonServiceEntity> result;
}
