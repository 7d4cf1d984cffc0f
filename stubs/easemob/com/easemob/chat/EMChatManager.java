/*
 * Stand-in for the Easemob chat SDK: a small working replacement written for this project.
 * EMChatManager keeps the logged-in chat user (in memory) and that user's conversations, and
 * passes messages through the backend replacement's chat routes: login checks the user name and
 * password (/v1/chat/login), sendMessage stores the message in the receivers' inboxes
 * (/v1/chat/send), loadAllConversations takes the waiting messages out of the user's inbox
 * (/v1/chat/fetch) into the conversations. Callbacks arrive on the main looper.
 */
package com.easemob.chat;

import android.util.Log;

import com.easemob.EMCallBack;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.Hashtable;

public class EMChatManager {

	private static final String TAG = "EMChatManager";

	private static final EMChatManager INSTANCE = new EMChatManager();

	private String currentUser;
	private String currentPassword;
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** 当前用户名和密码, 未登录时为 null */
	synchronized String[] credentials() {
		if (currentUser == null) {
			return null;
		}
		return new String[] { currentUser, currentPassword };
	}

	/**
	 * 在后台线程登录 (/v1/chat/login)。成功后记住用户名和密码 (换了用户时清空会话和群组),
	 * 然后在主线程回调 onSuccess; 否则回调 onError(服务器的 msg 码或 -1, 说明)。
	 */
	public void login(final String username, final String password, final EMCallBack callBack) {
		ChatHttp.background(new Runnable() {
			@Override
			public void run() {
				ChatHttp.Reply reply;
				try {
					reply = ChatHttp.post("login", ChatHttp.params("username", username, "password", password));
				} catch (IOException e) {
					Log.w(TAG, "login failed", e);
					ChatHttp.error(callBack, -1, String.valueOf(e.getMessage()));
					return;
				}
				if (!reply.ok()) {
					ChatHttp.error(callBack, reply.code(), reply.text());
					return;
				}
				boolean changed;
				synchronized (EMChatManager.this) {
					changed = currentUser != null && !currentUser.equals(username);
					currentUser = username;
					currentPassword = password;
				}
				if (changed) {
					conversations.clear();
					EMGroupManager.getInstance().clear();
				}
				ChatHttp.success(callBack);
			}
		});
	}

	/** 退出: 忘记当前用户、会话和群组 */
	public void logout() {
		synchronized (this) {
			currentUser = null;
			currentPassword = null;
		}
		conversations.clear();
		EMGroupManager.getInstance().clear();
	}

	/**
	 * 同步 (在调用者的线程) 取出当前用户收件箱里的消息 (/v1/chat/fetch), 作为未读的收到的消息
	 * 加入会话: 单聊按发送者, 群聊按群组 id。未登录时什么也不做; 网络错误时记日志, 保留本地会话。
	 */
	public void loadAllConversations() {
		String[] user = credentials();
		if (user == null) {
			return;
		}
		ChatHttp.Reply reply;
		try {
			reply = ChatHttp.post("fetch", ChatHttp.params("username", user[0], "password", user[1]));
		} catch (IOException e) {
			Log.w(TAG, "loadAllConversations failed", e);
			return;
		}
		if (!reply.ok() || reply.result == null || !reply.result.isJsonArray()) {
			Log.w(TAG, "loadAllConversations refused: " + reply.msg + " " + reply.text());
			return;
		}
		for (JsonElement item : reply.result.getAsJsonArray()) {
			ChatMessageData data = ChatHttp.GSON.fromJson(item, ChatMessageData.class);
			EMMessage message = data.toReceived();
			boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
			String key = group ? message.getTo() : message.getFrom();
			if (key == null) {
				continue;
			}
			conversationFor(key).addMessage(message, true);
		}
	}

	/**
	 * 只在本地把消息加入会话 (不经网络): 群聊按 to, 单聊收到的按 from, 发出的按 to。
	 * 收到的消息算作未读。
	 */
	public void saveMessage(EMMessage message) {
		boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
		boolean received = message.direct == EMMessage.Direct.RECEIVE;
		String key = group || !received ? message.getTo() : message.getFrom();
		if (key == null) {
			return;
		}
		conversationFor(key).addMessage(message, received);
	}

	/** 清空一个会话的消息; 有这个会话时返回 true */
	public boolean clearConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			return false;
		}
		conversation.clear();
		return true;
	}

	/** 取一个会话, 没有时建一个空的 */
	public EMConversation getConversation(String username) {
		return conversationFor(username);
	}

	/** 全部会话 (用户名或群组 id -> 会话), 一份快照 */
	public Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversations);
	}

	/**
	 * 发送消息: 设好发送者 (当前用户)、方向 SEND 和时间, 立即加入会话 (按 to),
	 * 再在后台线程交给服务器 (/v1/chat/send); 结果在主线程回调。成功时消息 id 换成服务器给的 id。
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callBack) {
		final String[] user = credentials();
		message.setFrom(user == null ? null : user[0]);
		message.direct = EMMessage.Direct.SEND;
		message.setMsgTime(System.currentTimeMillis());
		if (message.getTo() != null) {
			conversationFor(message.getTo()).addMessage(message, false);
		}
		if (user == null) {
			ChatHttp.error(callBack, -1, "not logged in");
			return;
		}
		final String json = ChatHttp.GSON.toJson(ChatMessageData.of(message));
		final String chatType = message.getChatType() == EMMessage.ChatType.GroupChat ? "groupchat" : "chat";
		ChatHttp.background(new Runnable() {
			@Override
			public void run() {
				final ChatHttp.Reply reply;
				try {
					reply = ChatHttp.post("send", ChatHttp.params("username", user[0], "password", user[1],
							"message", json, "chatType", chatType));
				} catch (IOException e) {
					Log.w(TAG, "sendMessage failed", e);
					ChatHttp.error(callBack, -1, String.valueOf(e.getMessage()));
					return;
				}
				if (!reply.ok()) {
					ChatHttp.error(callBack, reply.code(), reply.text());
					return;
				}
				ChatHttp.onMain(new Runnable() {
					@Override
					public void run() {
						String id = reply.text();
						if (id.length() > 0) {
							message.setMsgId(id);
						}
						if (callBack != null) {
							callBack.onSuccess();
						}
					}
				});
			}
		});
	}

	private EMConversation conversationFor(String key) {
		synchronized (conversations) {
			EMConversation conversation = conversations.get(key);
			if (conversation == null) {
				conversation = new EMConversation(key);
				conversations.put(key, conversation);
			}
			return conversation;
		}
	}
}
