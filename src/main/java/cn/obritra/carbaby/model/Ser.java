/*
 * Plain holder for a name and an address string.
 */
package cn.obritra.carbaby.model;

public class Ser{
	public String name;
	public String address;
}
