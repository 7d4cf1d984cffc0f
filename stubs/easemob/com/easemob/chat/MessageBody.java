/*
 * Stand-in for the Easemob chat SDK: a small working replacement written for this project.
 * MessageBody is the base of a message's content (TextMessageBody, ImageMessageBody).
 */
package com.easemob.chat;

import java.io.Serializable;

public abstract class MessageBody implements Serializable {

	private static final long serialVersionUID = 1L;
}
