/*
 * Stand-in for the Easemob chat SDK: a small working replacement written for this project.
 * ChatMessageData (internal to the stand-in) is the ChatMessage JSON the backend replacement's
 * chat routes carry, converted to and from EMMessage.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

final class ChatMessageData {
	String msgId;
	String from;
	String to;
	String chatType;
	String type;
	String text;
	String fileName;
	Map<String, String> attributes;
	Long time;

	static ChatMessageData of(EMMessage m) {
		ChatMessageData d = new ChatMessageData();
		d.msgId = m.getMsgId();
		d.from = m.getFrom();
		d.to = m.getTo();
		d.chatType = m.getChatType() == EMMessage.ChatType.GroupChat ? "groupchat" : "chat";
		d.type = m.getType().name();
		MessageBody body = m.getBody();
		if (body instanceof TextMessageBody) {
			d.text = ((TextMessageBody) body).getMessage();
		} else if (body instanceof ImageMessageBody) {
			d.fileName = ((ImageMessageBody) body).getFileName();
		}
		d.attributes = new HashMap<String, String>(m.attributes());
		d.time = m.getMsgTime();
		return d;
	}

	/** 服务器取来的消息: 收到的消息 */
	EMMessage toReceived() {
		EMMessage.Type t;
		try {
			t = type == null ? EMMessage.Type.TXT : EMMessage.Type.valueOf(type);
		} catch (IllegalArgumentException e) {
			t = EMMessage.Type.TXT;
		}
		EMMessage m = EMMessage.createReceiveMessage(t);
		if (msgId != null) {
			m.setMsgId(msgId);
		}
		m.setFrom(from);
		m.setTo(to);
		m.setChatType("groupchat".equals(chatType) ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
		if (t == EMMessage.Type.IMAGE) {
			m.addBody(new ImageMessageBody(fileName));
		} else {
			m.addBody(new TextMessageBody(text == null ? "" : text));
		}
		if (attributes != null) {
			for (Map.Entry<String, String> e : attributes.entrySet()) {
				m.setAttribute(e.getKey(), e.getValue());
			}
		}
		if (time != null) {
			m.setMsgTime(time);
		}
		return m;
	}
}
