/*
 * Response wrapper holding a message and a list of SerchFridsEntity results.
 */
package cn.obritra.carbaby.model;

import java.util.List;

public class SerchFridsState {
	public String msg;
	public List<SerchFridsEntity> result;
}
