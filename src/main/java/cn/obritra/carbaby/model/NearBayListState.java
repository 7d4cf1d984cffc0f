/*
 * Response wrapper pairing a message with a list of NearBayListEntity results.
 */
package cn.obritra.carbaby.model;

import java.util.List;

public class NearBayListState {

	public String msg;
	public List<NearBayListEntity> result;
}
