package cn.obritra.carbaby.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具类
 */
public class ToastUtils {

	/**
	 * 短时间显示提示
	 * 
	 * @param context
	 * @param text
	 */
	public static void displayShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 网络请求失败时的提示
	 * 
	 * @param context
	 */
	public static void displayFailureToast(Context context) {
		displayShortToast(context, "网络连接失败，请稍后重试");
	}

	/**
	 * 返回数据解析出错时的提示
	 * 
	 * @param context
	 */
	public static void displaySendFailureToast(Context context) {
		displayShortToast(context, "数据解析失败");
	}
}
