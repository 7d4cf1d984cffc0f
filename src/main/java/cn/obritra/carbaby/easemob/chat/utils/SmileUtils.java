package cn.obritra.carbaby.easemob.chat.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * 表情工具类：项目中没有表情图片，文字原样返回
 */
public class SmileUtils {

	/**
	 * 把文字转换为可显示的 Spannable
	 * 
	 * @param context
	 * @param text
	 * @return
	 */
	public static Spannable getSmiledText(Context context, String text) {
		return new SpannableString(text == null ? "" : text);
	}
}
