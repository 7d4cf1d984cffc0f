/*
 * Discussion-list result: a message plus a list of DiscussEntity rows.
 */
package cn.obritra.carbaby.model;

import java.util.List;

public class DiscussState {
	public String msg;
	public List<DiscussEntity> result;
}
