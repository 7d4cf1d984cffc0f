/*
 * Stand-in for the Easemob chat SDK: a small working replacement written for this project.
 * EMMessage is one chat message (sent or received): type, direction, single or group chat,
 * sender, receiver (user name or group id), id, body, time in ms and string attributes.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	/** 发出的 (SEND) 或收到的 (RECEIVE) */
	public Direct direct;

	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private String msgId;
	private MessageBody body;
	private long msgTime;
	private final HashMap<String, String> attributes = new HashMap<String, String>();
	/** 收到而未读 (由会话管理) */
	boolean unread;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.msgId = UUID.randomUUID().toString();
		this.msgTime = System.currentTimeMillis();
	}

	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(type, Direct.RECEIVE);
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	public Type getType() {
		return type;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType == null ? ChatType.Chat : chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	/** 消息时间 (毫秒) */
	public long getMsgTime() {
		return msgTime;
	}

	void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	/**
	 * Values are kept only as strings here, so every attribute is a String; Easemob's EMMessage
	 * also has setAttribute overloads that take int and boolean values.
	 */
	public void setAttribute(String key, String value) {
		synchronized (attributes) {
			attributes.put(key, value);
		}
	}

	/** 没有这个属性时抛出 EaseMobException */
	public String getStringAttribute(String key) throws EaseMobException {
		synchronized (attributes) {
			String value = attributes.get(key);
			if (value == null) {
				throw new EaseMobException("attribute " + key + " not found");
			}
			return value;
		}
	}

	/** 属性为 "true"/"false" 时返回其值, 否则返回 defaultValue */
	public boolean getBooleanAttribute(String key, boolean defaultValue) {
		String value;
		synchronized (attributes) {
			value = attributes.get(key);
		}
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return defaultValue;
	}

	Map<String, String> attributes() {
		synchronized (attributes) {
			return new HashMap<String, String>(attributes);
		}
	}

	@Override
	public String toString() {
		return "EMMessage [msgId=" + msgId + ", type=" + type + ", direct=" + direct + ", chatType=" + chatType
				+ ", from=" + from + ", to=" + to + ", msgTime=" + msgTime + "]";
	}
}
