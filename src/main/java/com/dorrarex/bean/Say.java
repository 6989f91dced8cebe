/*
 * Describes one expert answer: a picture link, a voice link, the expert's name and introduction,
 * and the answer text, plus a slot for the decoded picture.
 */
package com.dorrarex.bean;

import android.graphics.Bitmap;

import com.calrator.wader.struct.bean.BaseBean;

/**
 * 专家解答
 */
public class Say extends BaseBean {

	private String image;// 图片地址
	private String audio;// 语音地址
	private String intro;// 专家名称
	private String text;// 解答内容
	private String mavin;// 专家介绍
	/**
	 * Starts null until setImageBitMaP is called.
	 */
	private Bitmap imageBitMaP;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getMavin() {
		return mavin;
	}

	public void setMavin(String mavin) {
		this.mavin = mavin;
	}

	public Bitmap getImageBitMaP() {
		return imageBitMaP;
	}

	public void setImageBitMaP(Bitmap imageBitMaP) {
		this.imageBitMaP = imageBitMaP;
	}

	@Override
	public boolean hasPic() {
		// Looks only at image. An answer with just an audio link still reports no picture.
		return image != null && !image.equals("");
	}
}
