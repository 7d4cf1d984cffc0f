/*
 * Album result: a message string plus a list of string entries.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;
import java.util.List;

/** 影集 */
public class AlbumState implements Serializable {
	public String msg;
	public List<String> result;
}
