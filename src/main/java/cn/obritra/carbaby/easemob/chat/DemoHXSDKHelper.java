/*
 * Holds chat login state: the chat id and password persist in a private SharedPreferences file,
 * while the contact map lives only in memory. The last constructed instance becomes the shared one
 * returned by getInstance, and onInit must supply the context before any preference-based method
 * runs, since getPreferences reads appContext. onInit starts a chat login with the stored
 * credentials; logout clears all three pieces of state.
 */
package cn.obritra.carbaby.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obritra.carbaby.easemob.chat.domain.User;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.Map;

/**
 * 环信聊天帮助类：保存聊天账号、密码和内存中的联系人
 */
public class DemoHXSDKHelper {

	/** 保存聊天账号的文件 */
	private static final String PREF_NAME = "hx";
	private static final String PREF_HXID = "hxid";
	private static final String PREF_PWD = "password";

	private static DemoHXSDKHelper instance;

	private Context appContext;

	/** 内存中的联系人 */
	private Map<String, User> contactList;

	public DemoHXSDKHelper() {
		// Each construction replaces the shared instance; getInstance returns null until one
		// exists.
		instance = this;
	}

	/**
	 * 获取由 MyApplication 创建的帮助类
	 * 
	 * @return
	 */
	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	/**
	 * 初始化：保存 context，已保存账号时重新登录聊天
	 * 
	 * @param context
	 */
	public synchronized void onInit(Context context) {
		appContext = context;
		if (isLogined()) {
			// 聊天服务的登录在后台完成，不需要回调
			EMChatManager.getInstance().login(getHXId(), getPassword(), null);
		}
	}

	/**
	 * 是否已保存聊天账号和密码
	 * 
	 * @return
	 */
	public boolean isLogined() {
		// Both values must be present and non-empty; a missing key reads as null from getPref.
		return isNotEmpty(getHXId()) && isNotEmpty(getPassword());
	}

	public String getHXId() {
		return getPref(PREF_HXID);
	}

	public void setHXId(String hxId) {
		setPref(PREF_HXID, hxId);
	}

	public String getPassword() {
		return getPref(PREF_PWD);
	}

	public void setPassword(String password) {
		setPref(PREF_PWD, password);
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * 退出聊天，清除账号和密码
	 * 
	 * @param callback
	 *            可为 null
	 */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		setHXId(null);
		setPassword(null);
		// The callback runs synchronously on the caller's thread, after the stored credentials are
		// removed.
		contactList = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	private String getPref(String key) {
		return getPreferences().getString(key, null);
	}

	private void setPref(String key, String value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		// Null removes the key rather than storing a value, which is how logout clears
		// credentials.
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// commit writes synchronously, so the value is saved before the method returns.
		editor.commit();
	}

	private SharedPreferences getPreferences() {
		return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}
}
