/*
 * Abstract Serializable base giving subclasses such as FriendDB an int id field.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;

/** 实体基类 */
public abstract class EntityBase implements Serializable {
	public int id;
}
