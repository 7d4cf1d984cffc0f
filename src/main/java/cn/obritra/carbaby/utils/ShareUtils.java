package cn.obritra.carbaby.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 分享工具类：通过系统分享面板分享文字和链接
 */
public class ShareUtils {

	/** 分享类型：文字后附链接 */
	private static final int TYPE_LINK = 1;

	/**
	 * 打开系统分享面板
	 * 
	 * @param context
	 * @param text
	 *            分享的文字
	 * @param icon
	 *            分享的图标地址（系统分享面板只发送文字，图标不随文字发送）
	 * @param url
	 *            分享的链接
	 * @param type
	 *            1 文字后附链接，其它只分享文字
	 * @param title
	 *            分享面板的标题，为 null 时用“分享到”
	 * @param subject
	 *            分享的主题，为 null 时不设置
	 */
	public static void Share(Context context, String text, String icon,
			String url, int type, String title, String subject) {
		String content = text == null ? "" : text;
		if (type == TYPE_LINK && ToosUtils.isStringNotEmpty(url)) {
			content = content + " " + url;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		if (ToosUtils.isStringNotEmpty(subject)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		Intent chooser = Intent.createChooser(intent,
				ToosUtils.isStringNotEmpty(title) ? title : "分享到");
		// 非 Activity 的 context 启动界面需要新任务
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
