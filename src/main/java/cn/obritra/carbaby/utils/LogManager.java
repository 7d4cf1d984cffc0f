package cn.obritra.carbaby.utils;

import android.util.Log;

/**
 * 日志工具类，Constant.LOGOFF 为 true 时不输出
 */
public class LogManager {

	/** 调试级别 */
	private static final int LEVEL_DEBUG = 112;
	/** 信息级别 */
	private static final int LEVEL_INFO = 113;
	/** 错误级别 */
	private static final int LEVEL_ERROR = 114;

	/**
	 * 输出日志
	 * 
	 * @param tag
	 * @param msg
	 * @param level
	 *            112 调试，113 信息，114 错误
	 */
	public static void LogShow(String tag, String msg, int level) {
		if (Constant.LOGOFF) {
			return;
		}
		// android.util.Log 不接受 null 内容
		String text = String.valueOf(msg);
		switch (level) {
		case LEVEL_DEBUG:
			Log.d(tag, text);
			break;
		case LEVEL_INFO:
			Log.i(tag, text);
			break;
		case LEVEL_ERROR:
			Log.e(tag, text);
			break;
		default:
			Log.v(tag, text);
			break;
		}
	}
}
