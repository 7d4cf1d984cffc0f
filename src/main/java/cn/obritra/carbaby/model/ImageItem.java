/*
 * Serializable image entry with id, thumbnail and full paths, and a selection flag that starts
 * false.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;

/** 媒体实体 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
