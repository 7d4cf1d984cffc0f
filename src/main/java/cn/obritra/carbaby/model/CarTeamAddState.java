/*
 * Team-creation result: a message plus one CarTeamAddEntity.
 */
package cn.obritra.carbaby.model;

//创建车队
public class CarTeamAddState {

	public String msg;
	public CarTeamAddEntity result;
}
