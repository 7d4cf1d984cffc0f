/*
 * Stand-in for the Easemob chat SDK: a small working replacement written for this project.
 * EMGroup is a chat group as the backend replacement describes it (ChatGroup JSON: groupId,
 * groupName, blocked). A car team's id is its group's id.
 */
package com.easemob.chat;

import java.io.Serializable;

public class EMGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String groupId;
	private String groupName;
	/** 当前用户屏蔽了这个群的消息 */
	private boolean blocked;

	EMGroup() {
	}

	public String getGroupId() {
		return groupId;
	}

	/** 群名 (同 getGroupName) */
	public String getNick() {
		return groupName;
	}

	public String getGroupName() {
		return groupName;
	}

	public synchronized boolean getMsgBlocked() {
		return blocked;
	}

	synchronized void setMsgBlocked(boolean blocked) {
		this.blocked = blocked;
	}
}
