/*
 * Response wrapper holding a message and a list of PhotoEntity results.
 */
package cn.obritra.carbaby.model;

import java.util.List;

public class PhotoState {

	public String msg;
    public List<PhotoEntity> result;
}
