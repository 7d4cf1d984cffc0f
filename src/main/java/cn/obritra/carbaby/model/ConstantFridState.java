/*
 * Contact-list result: a message plus a list of ConstantFrid entries.
 */
package cn.obritra.carbaby.model;

import java.util.List;

public class ConstantFridState {
	public String msg;
	public List<ConstantFrid> result;
}
