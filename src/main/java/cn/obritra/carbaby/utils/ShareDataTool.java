/*
 * Static helpers that keep login credentials, the user info record and notification settings in a
 * private SharedPreferences file named "sp", plus a first-start flag in a separate file named
 * "start". Each save method opens the file, writes one or more keys and returns the result of the
 * synchronous commit. Each getter reads one key and falls back to a fixed default when that key is
 * absent. A saver and its getter are linked only by the literal key string, so both sides must
 * change together.
 */
package cn.obritra.carbaby.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obritra.carbaby.model.Info;

import com.google.gson.Gson;

public class ShareDataTool {

	// 用户的identiy车主或者不是车主

	public static boolean SaveInfo(Context context, String token,
			String imName, String pwd, int identity) {
		// Token, identity and the two chat credentials are written in one commit, so they are
		// stored together.
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sP.edit();
		editor.putString("token", token);
		editor.putInt("identity", identity);
		editor.putString("imUsername", imName);
		editor.putString("imPassword", pwd);
		return editor.commit();
	}
	
	/**
	 * Overwrites only identity, which is the same key that SaveInfo writes.
	 */
	public static boolean SaveIsmodel(Context context, int identity) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sP.edit();
		editor.putInt("identity", identity);
		return editor.commit();
	}

	public static int getIndify(Context context) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		// Returns 0 when identity has never been saved.
		return sP.getInt("identity", 0);
	}

	public static String getToken(Context context) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		return sP.getString("token", "");
	}
	
	public static String getImUsername(Context context) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		return sP.getString("imUsername", "");
	}
	
	public static String getImPassword(Context context) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		return sP.getString("imPassword", "");
	}

	/**
	 * Stored under the key flag; getFlag returns 0 until it has been saved.
	 */
	public static boolean SaveFlag(Context context, int flag) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sP.edit();
		editor.putInt("flag", flag);
		return editor.commit();
	}

	public static int getFlag(Context context) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		return sP.getInt("flag", 0);
	}

	/**
	 * The whole Info object is serialised by Gson and kept as one JSON string under the key info.
	 */
	public static boolean saveInfo(Context context, Info info) {
		Gson gson = new Gson();
		String temp = gson.toJson(info);
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sP.edit();
		editor.putString("info", temp);
		return editor.commit();
	}

	public static Info getInfoClass(Context context) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		String temp = sP.getString("info", "");
		Gson gson = new Gson();
		// Parses whatever text is stored under info; getInfoString returns the same text without
		// parsing it.
		Info info = gson.fromJson(temp, Info.class);
		return info;
	}

	public static String getInfoString(Context context) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		String temp = sP.getString("info", "");
		return temp;
	}

	// 设置
	public static boolean saveNewMes(Context context, boolean newMes) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sP.edit();
		editor.putBoolean("newMes", newMes);
		return editor.commit();
	}

	public static boolean getNewMes(Context context) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		// Defaults to true when absent, as do the vibrate, voice, disturb and update settings
		// below.
		boolean temp = sP.getBoolean("newMes", true);
		return temp;
	}

	public static boolean saveVibrate(Context context, boolean vibrate) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sP.edit();
		editor.putBoolean("vibrate", vibrate);
		return editor.commit();
	}

	public static boolean getVibrate(Context context) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		boolean temp = sP.getBoolean("vibrate", true);
		return temp;
	}

	public static boolean saveVoice(Context context, boolean voice) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sP.edit();
		// The key is spelled vioce, and getVioce reads that same spelling; renaming only one side
		// would make getVioce always return its default of true.
		editor.putBoolean("vioce", voice);
		return editor.commit();
	}

	public static boolean getVioce(Context context) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		boolean temp = sP.getBoolean("vioce", true);
		return temp;
	}

	public static boolean saveDisturb(Context context, boolean disturb) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sP.edit();
		editor.putBoolean("disturb", disturb);
		return editor.commit();
	}

	public static boolean getDisturb(Context context) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		boolean temp = sP.getBoolean("disturb", true);
		return temp;
	}

	/**
	 * start and stop are written in one commit, so the two ends of the interval are stored
	 * together.
	 */
	public static boolean saveTimeInterval(Context context, int start, int stop) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sP.edit();
		editor.putInt("start", start);
		editor.putInt("stop", stop);
		return editor.commit();
	}

	public static int getStart(Context context) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		// Both start and stop default to 0, so an interval that was never saved reads as 0 to 0.
		return sP.getInt("start", 0);
	}

	public static int getStop(Context context) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		return sP.getInt("stop", 0);
	}

	public static boolean saveUpdate(Context context, boolean flag) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sP.edit();
		editor.putBoolean("update", flag);
		return editor.commit();
	}

	public static boolean getUpdate(Context context) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		boolean temp = sP.getBoolean("update", true);
		return temp;
	}

	public static boolean saveInvitate(Context context, String invitate) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sP.edit();
		editor.putString("invitate", invitate);
		return editor.commit();
	}

	public static String getInvitate(Context context) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		String temp = sP.getString("invitate", "");
		return temp;
	}

	public static boolean saveTeamShare(Context context, String shareStr) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sP.edit();
		editor.putString("teamShare", shareStr);
		return editor.commit();
	}

	public static String getTeamShare(Context context) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		String temp = sP.getString("teamShare", "");
		return temp;
	}

	public static boolean saveModelShare(Context context, String modelStr) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sP.edit();
		editor.putString("modelShare", modelStr);
		return editor.commit();
	}

	public static String getModelShare(Context context) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		String temp = sP.getString("modelShare", "");
		return temp;
	}

	/**
	 * Saved under the key topId, which getTop reads back, with an empty-string default.
	 */
	public static boolean saveTop(Context context, String id) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sP.edit();
		editor.putString("topId", id);
		return editor.commit();
	}

	public static String getTop(Context context) {
		SharedPreferences sP = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
		String temp = sP.getString("topId", "");
		return temp;
	}

	public static boolean saveFirstStart(Context context, int flag) {
		// Uses the separate "start" file, so clearing only the "sp" file leaves this flag in
		// place.
		SharedPreferences sP = context.getSharedPreferences("start", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sP.edit();
		editor.putInt("FirstStart", flag);
		return editor.commit();
	}

	public static int getFirstStart(Context context) {
		SharedPreferences sP = context.getSharedPreferences("start", Context.MODE_PRIVATE);
		// Returns 0 until saveFirstStart has stored a value.
		return sP.getInt("FirstStart", 0);
	}
}
