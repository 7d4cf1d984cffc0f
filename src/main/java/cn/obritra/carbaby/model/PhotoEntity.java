/*
 * Pairs a full image reference with its thumbnail reference, and is Serializable so both can be
 * passed as one object.
 */
package cn.obritra.carbaby.model;

import java.io.Serializable;

public class PhotoEntity implements Serializable {

	public String image;
	public String thumb;

	/**
	 * @param image
	 * @param thumb
	 */
	public PhotoEntity(String image, String thumb) {
		super();
		this.image = image;
		this.thumb = thumb;
	}

	@Override
	public String toString() {
		return "PhotoEntity [image=" + image + ", thumb=" + thumb + "]";
	}

}
