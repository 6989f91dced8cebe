/*
 * Holds an image path with an optional decoded Bitmap, and counts as having a picture only when
 * the path is non-null and non-empty.
 */
package com.dorrarex.bean;

import android.graphics.Bitmap;

import com.calrator.wader.struct.bean.BaseBean;

public class ImageBean extends BaseBean {
	private String img;
	private Bitmap imgBitMaP;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public Bitmap getImgBitMaP() {
		return imgBitMaP;
	}

	public void setImgBitMaP(Bitmap imgBitMaP) {
		this.imgBitMaP = imgBitMaP;
	}

	@Override
	public boolean hasPic() {
		return img != null && !img.equals("");
	}
}
