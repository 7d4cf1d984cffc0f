/*
 * Describes one video by id, title, size, duration and file path.
 */
package cn.obritra.carbaby.model;

public class VideoEntity {

	public int ID;
	public String title;
	public int size;
	public int duration;
	public String filePath;
}
