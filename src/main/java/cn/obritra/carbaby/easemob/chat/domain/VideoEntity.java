/*
 * Plain holder for one video's title, file path, duration, size and ID.
 */
package cn.obritra.carbaby.easemob.chat.domain;

public class VideoEntity {
	public String title;
	public String filePath;
	// 视频时长
	public int duration;
	// 视频大小
	public int size;
	// 视频ID
	public int ID;
}
