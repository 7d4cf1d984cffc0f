/*
 * Stand-in for the Easemob chat SDK: a small working replacement written for this project.
 * TextMessageBody holds the text of a TXT message.
 */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

	private static final long serialVersionUID = 1L;

	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
