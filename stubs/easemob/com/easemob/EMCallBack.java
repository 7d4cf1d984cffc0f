/*
 * Stand-in for the Easemob chat SDK: a small working replacement written for this project.
 * EMCallBack is the callback of the asynchronous calls (login, sendMessage); the stand-in
 * delivers it on the main looper.
 */
package com.easemob;

public interface EMCallBack {

	/** 调用成功 */
	void onSuccess();

	/** 调用失败: code 是服务器的 msg 码 (如 202), 网络错误为 -1 */
	void onError(int code, String message);

	/** 进度 (本替身不报告进度) */
	void onProgress(int progress, String status);
}
