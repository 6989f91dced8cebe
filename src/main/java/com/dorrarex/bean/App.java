/*
 * Describes one recommended app: its icon link, name, intro and download link, plus a slot for the
 * decoded icon. hasPic tells callers whether there is an icon link to load.
 */
package com.dorrarex.bean;

import android.graphics.Bitmap;

import com.calrator.wader.struct.bean.BaseBean;

/**
 * 推荐应用
 */
public class App extends BaseBean {

	private String img;// 图标地址
	private String name;// 名称
	private String intro;// 简介
	private String down;// 下载地址
	/**
	 * Starts null and holds a bitmap only after setImgBitMaP is called.
	 */
	private Bitmap imgBitMaP;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getDown() {
		return down;
	}

	public void setDown(String down) {
		this.down = down;
	}

	public Bitmap getImgBitMaP() {
		return imgBitMaP;
	}

	public void setImgBitMaP(Bitmap imgBitMaP) {
		this.imgBitMaP = imgBitMaP;
	}

	@Override
	public boolean hasPic() {
		// An empty link counts as no picture, the same as null.
		return img != null && !img.equals("");
	}
}
