/*
 * Wraps one chat conversation with a boolean top flag, and gives both a readable string form.
 */
package cn.obritra.carbaby.model;

import com.easemob.chat.EMConversation;

import java.io.Serializable;

public class MessageEntity implements Serializable {
	public EMConversation conversation;
	public boolean top;

	public MessageEntity(EMConversation conversation, boolean top) {
		this.conversation = conversation;
		this.top = top;
	}

	/**
	 * Leaves conversation null and top false.
	 */
	public MessageEntity() {

	}

	@Override
	public String toString() {
		return "MessageEntity [conversation=" + conversation + ", top=" + top + "]";
	}
	
	

}
