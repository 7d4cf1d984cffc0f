/*
 * Formats the current moment as a yyyy-MM-dd string in the default time zone, creating a new
 * SimpleDateFormat on each call so no formatter is shared.
 */
package cn.obritra.carbaby.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtils {

	/**
	 * 获取今天的日期（生日的格式 yyyy-MM-dd）
	 * 
	 * @return
	 */
	public static String getDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		return format.format(new Date());
	}
}
