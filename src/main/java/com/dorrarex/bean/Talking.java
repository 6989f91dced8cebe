/*
 * Describes one message in a private conversation: the sender's uid and face link, the text and
 * its time, plus a slot for the decoded face.
 */
package com.dorrarex.bean;

import android.graphics.Bitmap;

import com.calrator.wader.struct.bean.BaseBean;

/**
 * 私信对话中的一条
 */
public class Talking extends BaseBean {

	private String uid;// 发送者uid
	private String face;// 发送者头像地址
	private String text;// 内容
	/**
	 * Seconds, like Letter.udate. Multiply by 1000 before giving it to TimeUtil.
	 */
	private String cdate;// 时间（秒）
	private Bitmap faceBitMaP;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public Bitmap getFaceBitMaP() {
		return faceBitMaP;
	}

	public void setFaceBitMaP(Bitmap faceBitMaP) {
		this.faceBitMaP = faceBitMaP;
	}

	@Override
	public boolean hasPic() {
		// Only a non-null, non-empty face link counts as a picture.
		return face != null && !face.equals("");
	}
}
