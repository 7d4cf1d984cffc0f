// Stand-in for the xUtils library, written for this project: the answer of a successful HttpUtils request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/** 响应内容 (UTF-8 文本) */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
