/*
 * Stand-in for the Easemob chat SDK: a small working replacement written for this project.
 * EaseMobException is the checked exception of the chat calls that talk to the backend
 * replacement synchronously (group block/unblock, group details, missing message attributes).
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}

	public EaseMobException(String message, Throwable cause) {
		super(message, cause);
	}
}
