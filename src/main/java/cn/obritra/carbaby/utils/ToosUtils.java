/*
 * Shared helpers for text and input checks, request encoding, forced re-login, saving bitmaps and
 * reading JSON attributes from chat messages. isStringNotEmpty is the common emptiness test, and
 * getAttribute uses it too, so blank text and the literal null count as missing. The two message
 * readers share getAttribute. They return null instead of throwing when the attribute is absent,
 * blank or not valid JSON.
 */
package cn.obritra.carbaby.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.widget.TextView;

import cn.obritra.carbaby.model.FriendAppEntity;
import cn.obritra.carbaby.model.MessageInfo;

import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 通用工具类
 */
public class ToosUtils {

	/**
	 * 判断字符串不为空（null、空白和 "null" 都算空）
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isStringNotEmpty(String str) {
		if (str == null) {
			return false;
		}
		String temp = str.trim();
		// The string is trimmed first, so both "  " and " null " give false, while "nullx" gives
		// true.
		return temp.length() > 0 && !"null".equals(temp);
	}

	/**
	 * 判断控件中的文字不为空
	 * 
	 * @param textView
	 * @return
	 */
	public static boolean isTextNotEmpty(TextView textView) {
		// Uses the same trimming as getTextContent, so text made only of spaces counts as empty.
		return textView != null && getTextContent(textView).length() > 0;
	}

	/**
	 * 获取控件中去掉首尾空白的文字
	 * 
	 * @param textView
	 * @return
	 */
	public static String getTextContent(TextView textView) {
		CharSequence text = textView.getText();
		return text == null ? "" : text.toString().trim();
	}

	/**
	 * 判断是否为大陆手机号
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean MatchPhone(String phone) {
		// Eleven digits with a leading 1 and a second digit from 3 to 9. 13812345678 matches;
		// 12812345678 and ten-digit numbers do not, because matches needs the whole string to fit.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * 判断密码不少于6位
	 * 
	 * @param pwd
	 * @return
	 */
	public static boolean checkPwd(String pwd) {
		// Counts characters only, with no rule on content; "123456" passes.
		return pwd != null && pwd.length() >= 6;
	}

	/**
	 * 生成接口参数 info：json 的 UTF-8 字节做 Base64 编码（不换行）
	 * 
	 * @param json
	 * @return
	 */
	public static String getEncrypt(String json) {
		// NO_WRAP keeps the output on one line; "ab" becomes "YWI=". A null json throws
		// NullPointerException.
		return Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")),
				Base64.NO_WRAP);
	}

	/**
	 * 登录过期，清除登录信息后回到登录界面
	 * 
	 * @param context
	 */
	public static void Relogin(Context context) {
		// 清除保存的 token 和个人信息
		ShareDataTool.SaveInfo(context, "", "", "", 0);
		// Both clears run before the restart below, so the launch screen starts from the cleared
		// values.
		ShareDataTool.saveInfo(context, null);
		// 退出聊天
		if (MyApplication.getInstance() != null) {
			// Passes null as the logout argument; skipped when getInstance returns null.
			MyApplication.getInstance().logout(null);
		}
		ToastUtils.displayShortToast(context, "登录已过期，请重新登录");
		// 启动应用的启动界面（登录界面），清空原有界面
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		if (intent != null) {
			// NEW_TASK is needed because context may not be an activity; CLEAR_TASK removes the
			// existing screens so back cannot return to them.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 判断存储卡是否可用
	 * 
	 * @return
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 把图片以 PNG 格式保存到指定路径
	 * 
	 * @param path
	 * @param bitmap
	 * @return 保存的文件，失败时为 null
	 */
	public static File saveImage2SD(String path, Bitmap bitmap) {
		if (path == null || bitmap == null) {
			return null;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		// Missing parent folders are created; if that fails, the method returns null without
		// writing.
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			return null;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 has no effect on lossless PNG. A false return gives null, and the
			// finally block still closes the stream.
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				return null;
			}
			out.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 取出聊天消息中附带的双方信息（属性 info）
	 * 
	 * @param message
	 * @return 没有或无法解析时为 null
	 */
	public static MessageInfo getMessageInfo(EMMessage message) {
		String json = getAttribute(message, "info");
		if (json == null) {
			return null;
		}
		try {
			// Gson's syntax errors extend JsonParseException, so malformed text lands in the catch
			// below.
			return new Gson().fromJson(json, MessageInfo.class);
		} catch (JsonParseException e) {
			// 属性内容不是正确的 json
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 取出好友申请消息中的申请人信息（属性 json）
	 * 
	 * @param message
	 * @return 没有或无法解析时为 null
	 */
	public static FriendAppEntity getAppFriend(EMMessage message) {
		String json = getAttribute(message, "json");
		if (json == null) {
			return null;
		}
		try {
			return new Gson().fromJson(json, FriendAppEntity.class);
		} catch (JsonParseException e) {
			// 属性内容不是正确的 json
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读取消息的字符串属性，没有时返回 null
	 */
	private static String getAttribute(EMMessage message, String key) {
		if (message == null) {
			return null;
		}
		try {
			String value = message.getStringAttribute(key);
			// Blank values and the word null are reported as missing, so callers only need a null
			// check.
			return isStringNotEmpty(value) ? value : null;
		} catch (EaseMobException e) {
			return null;
		}
	}
}
