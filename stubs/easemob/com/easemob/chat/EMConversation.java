/*
 * Stand-in for the Easemob chat SDK: a small working replacement written for this project.
 * EMConversation holds the messages exchanged with one user, or in one group (user name = the
 * group id), oldest first, and which received ones are still unread. It is Serializable because
 * the app puts it into an Intent; a deserialized copy is detached from EMChatManager's table.
 */
package com.easemob.chat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EMConversation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String userName;
	private final ArrayList<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		this.userName = userName;
	}

	/** 对方的用户名, 群聊时为群组 id */
	public String getUserName() {
		return userName;
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	/** 全部消息 (旧的在前), 一份快照 */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getMessage(int position) {
		return messages.get(position);
	}

	/** 最后一条消息, 没有消息时为 null */
	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage m : messages) {
			if (m.unread) {
				count++;
			}
		}
		return count;
	}

	public synchronized void resetUnreadMsgCount() {
		for (EMMessage m : messages) {
			m.unread = false;
		}
	}

	public synchronized void removeMessage(String msgId) {
		Iterator<EMMessage> it = messages.iterator();
		while (it.hasNext()) {
			EMMessage m = it.next();
			if (m.getMsgId() != null && m.getMsgId().equals(msgId)) {
				it.remove();
			}
		}
	}

	/**
	 * 加入一条消息, 按时间排在同时或更早的消息之后; 已有同 id 的消息时不再加入。
	 */
	synchronized void addMessage(EMMessage message, boolean unread) {
		String id = message.getMsgId();
		if (id != null) {
			for (EMMessage m : messages) {
				if (id.equals(m.getMsgId())) {
					return;
				}
			}
		}
		message.unread = unread;
		int index = messages.size();
		while (index > 0 && messages.get(index - 1).getMsgTime() > message.getMsgTime()) {
			index--;
		}
		messages.add(index, message);
	}

	synchronized void clear() {
		messages.clear();
	}

	@Override
	public synchronized String toString() {
		return "EMConversation [userName=" + userName + ", msgCount=" + messages.size() + "]";
	}
}
