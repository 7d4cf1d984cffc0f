/*
 * Generates four-digit codes from one shared SecureRandom and keeps the latest in a static field,
 * with both methods synchronized on the class.
 */
package cn.obritra.carbaby.utils;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * 短信验证码工具类：生成验证码并记住最后一次生成的验证码
 */
public class BPUtil {

	private static final SecureRandom RANDOM = new SecureRandom();

	/** 最后一次生成的验证码 */
	private static String code = "";

	/**
	 * 生成新的 4 位验证码
	 * 
	 * @return
	 */
	public static synchronized String createCode() {
		// nextInt(10000) gives 0 to 9999, padded to four digits; 42 becomes "0042".
		code = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
		return code;
	}

	/**
	 * 获取最后一次生成的验证码
	 * 
	 * @return
	 */
	public static synchronized String getCode() {
		return code;
	}
}
