/*
 * Blacklist result pairing a message with a list of BlackEntity entries.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;
import java.util.List;

public class BlackState implements Serializable {
	public String msg;
	public List<BlackEntity> result;
}
