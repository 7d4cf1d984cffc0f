package cn.obritra.carbaby.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 分享工具类：通过系统分享面板分享文字和链接
 */
public class ShareUtils {

	/**
	 * 打开系统分享面板，分享文字后附链接
	 * 
	 * @param context
	 * @param text
	 *            分享的文字
	 * @param icon
	 *            分享的图标地址（系统分享面板只发送文字，图标不随文字发送）
	 * @param url
	 *            分享的链接
	 * @param type
	 *            分享类型（调用处都为 1：文字后附链接）
	 * @param title
	 *            分享面板的标题（调用处都为 null，用“分享到”）
	 * @param subject
	 *            分享的主题（调用处都为 null）
	 */
	public static void Share(Context context, String text, String icon,
			String url, int type, String title, String subject) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, ToosUtils.isStringNotEmpty(url) ? text + " " + url : text);
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
