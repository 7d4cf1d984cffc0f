/*
 * Media folder grouping: the folder name, its image list, and a count that starts at 0.
 */
package cn.obritra.carbaby.model;

import java.util.List;

/** 媒体文件实体 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
