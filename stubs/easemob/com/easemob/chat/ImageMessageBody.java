/*
 * Stand-in for the Easemob chat SDK: a small working replacement written for this project.
 * ImageMessageBody holds an IMAGE message's file name. Only the name travels through the
 * backend replacement; the picture itself is not transferred.
 */
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {

	private static final long serialVersionUID = 1L;

	private final String fileName;

	/** 发送一张本地图片: 记下文件名 */
	public ImageMessageBody(File file) {
		this.fileName = file.getName();
	}

	/** 从服务器取来的图片消息 */
	ImageMessageBody(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}
