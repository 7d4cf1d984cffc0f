/*
 * Serializable record of both chat parties: sender and relevicer ids, chat ids, head image URLs
 * and nicknames, all public strings.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;

/** 聊天双方的信息，随每条聊天消息一起发送 */
public class MessageInfo implements Serializable {
	public String senderId;
	public String relevicerId;
	public String senderImId;
	public String relevicerImId;
	public String senderHeadUrl;
	public String releviceHeadUrl;
	public String senderNickName;
	public String relevicerNickName;

	/**
	 * All eight arguments are Strings, so swapping two of them compiles silently; keep sender
	 * values before relevicer values in each pair.
	 */
	public MessageInfo(String senderId, String relevicerId, String senderImId,
			String relevicerImId, String senderHeadUrl, String releviceHeadUrl,
			String senderNickName, String relevicerNickName) {
		this.senderId = senderId;
		this.relevicerId = relevicerId;
		this.senderImId = senderImId;
		this.relevicerImId = relevicerImId;
		this.senderHeadUrl = senderHeadUrl;
		this.releviceHeadUrl = releviceHeadUrl;
		this.senderNickName = senderNickName;
		this.relevicerNickName = relevicerNickName;
	}

}
