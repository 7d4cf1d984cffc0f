// Stand-in for the xUtils library, written for this project: the body parameters (text or file) of a request, in insertion order.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RequestParams {

	/** 值为 String 或 File */
	private final List<Map.Entry<String, Object>> bodyParams = new ArrayList<Map.Entry<String, Object>>();

	/** 文本参数, 值为 null 时不发送 */
	public void addBodyParameter(String name, String value) {
		if (value != null) {
			bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, value));
		}
	}

	/** 文件参数 (multipart), 文件为 null 时不发送 */
	public void addBodyParameter(String name, File file) {
		if (file != null) {
			bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, file));
		}
	}

	/** 供 HttpUtils 读取 */
	public List<Map.Entry<String, Object>> getBodyParams() {
		return Collections.unmodifiableList(bodyParams);
	}
}
