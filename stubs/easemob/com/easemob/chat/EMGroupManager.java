/*
 * Stand-in for the Easemob chat SDK: a small working replacement written for this project.
 * EMGroupManager keeps the logged-in user's chat groups (in memory) and reads and changes them
 * through the backend replacement's chat routes: /v1/chat/groups (all my groups),
 * /v1/chat/group (one group) and /v1/chat/block (block or unblock a group's messages).
 */
package com.easemob.chat;

import android.util.Log;

import com.easemob.exceptions.EaseMobException;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EMGroupManager {

	private static final String TAG = "EMGroupManager";

	private static final EMGroupManager INSTANCE = new EMGroupManager();

	private final LinkedHashMap<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 同步 (在调用者的线程) 从服务器取当前用户所在的全部群组, 替换本地群组。
	 * 未登录时什么也不做; 网络错误时记日志, 保留本地群组。
	 */
	public void loadAllGroups() {
		String[] user = EMChatManager.getInstance().credentials();
		if (user == null) {
			return;
		}
		ChatHttp.Reply reply;
		try {
			reply = ChatHttp.post("groups", ChatHttp.params("username", user[0], "password", user[1]));
		} catch (IOException e) {
			Log.w(TAG, "loadAllGroups failed", e);
			return;
		}
		if (!reply.ok() || reply.result == null || !reply.result.isJsonArray()) {
			Log.w(TAG, "loadAllGroups refused: " + reply.msg + " " + reply.text());
			return;
		}
		LinkedHashMap<String, EMGroup> loaded = new LinkedHashMap<String, EMGroup>();
		for (JsonElement item : reply.result.getAsJsonArray()) {
			EMGroup group = ChatHttp.GSON.fromJson(item, EMGroup.class);
			if (group != null && group.getGroupId() != null) {
				loaded.put(group.getGroupId(), group);
			}
		}
		synchronized (groups) {
			groups.clear();
			groups.putAll(loaded);
		}
	}

	/** 本地的全部群组 (一份快照) */
	public List<EMGroup> getAllGroups() {
		synchronized (groups) {
			return new ArrayList<EMGroup>(groups.values());
		}
	}

	/** 本地的群组, 没有时为 null */
	public EMGroup getGroup(String groupId) {
		synchronized (groups) {
			return groups.get(groupId);
		}
	}

	/** 同步从服务器取一个群组的详情 (/v1/chat/group); 未知的群组或网络错误抛出 EaseMobException */
	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		ChatHttp.Reply reply = call("group", "groupId", groupId);
		if (reply.result == null || !reply.result.isJsonObject()) {
			throw new EaseMobException("no group " + groupId);
		}
		EMGroup group = ChatHttp.GSON.fromJson(reply.result, EMGroup.class);
		if (group == null || group.getGroupId() == null) {
			throw new EaseMobException("no group " + groupId);
		}
		return group;
	}

	/** 把群组存入本地 (同 id 的替换掉) */
	public void createOrUpdateLocalGroup(EMGroup group) {
		if (group == null || group.getGroupId() == null) {
			return;
		}
		synchronized (groups) {
			groups.put(group.getGroupId(), group);
		}
	}

	/** 屏蔽群消息 (/v1/chat/block, block "1"), 然后更新本地群组的屏蔽标记 */
	public void blockGroupMessage(String groupId) throws EaseMobException {
		setBlocked(groupId, true);
	}

	/** 取消屏蔽群消息 (/v1/chat/block, block "0"), 然后更新本地群组的屏蔽标记 */
	public void unblockGroupMessage(String groupId) throws EaseMobException {
		setBlocked(groupId, false);
	}

	private void setBlocked(String groupId, boolean block) throws EaseMobException {
		call("block", "groupId", groupId, "block", block ? "1" : "0");
		EMGroup group = getGroup(groupId);
		if (group != null) {
			group.setMsgBlocked(block);
		}
	}

	/** 以当前用户调用一个群组路由; 未登录、网络错误或服务器拒绝时抛出 EaseMobException */
	private ChatHttp.Reply call(String route, String... keyValues) throws EaseMobException {
		String[] user = EMChatManager.getInstance().credentials();
		if (user == null) {
			throw new EaseMobException("not logged in");
		}
		String[] all = new String[keyValues.length + 4];
		all[0] = "username";
		all[1] = user[0];
		all[2] = "password";
		all[3] = user[1];
		System.arraycopy(keyValues, 0, all, 4, keyValues.length);
		ChatHttp.Reply reply;
		try {
			reply = ChatHttp.post(route, ChatHttp.params(all));
		} catch (IOException e) {
			throw new EaseMobException("network error: " + e.getMessage(), e);
		}
		if (!reply.ok()) {
			throw new EaseMobException(reply.text());
		}
		return reply;
	}

	void clear() {
		synchronized (groups) {
			groups.clear();
		}
	}
}
