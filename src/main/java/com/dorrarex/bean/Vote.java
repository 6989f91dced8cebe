/*
 * Describes one vote on a question: the voter's id, name, face and sex, the choice made, a
 * comment, a read flag and a best-vote flag, plus a slot for the decoded face.
 */
package com.dorrarex.bean;

import android.graphics.Bitmap;

import com.calrator.wader.struct.bean.BaseBean;

/**
 * 一条投票
 */
public class Vote extends BaseBean {

	private String id;// 投票id
	private String uid;// 投票者uid
	private String uname;// 投票者昵称
	private String face;// 投票者头像地址
	private String sex;// 投票者性别
	/**
	 * A string, so compare it with "0", "1" or "2". An int 1 will never match it.
	 */
	private String type;// 投票：0中立，1支持，2反对
	private String text;// 评论
	/**
	 * Note that "0" here means unread, unlike the count fields elsewhere where "0" means none.
	 */
	private String isnew;// "0"为未读，"1"为已读
	/**
	 * Only "1" marks the best vote. Any other text, or null, means it is not the best.
	 */
	private String best;// "1"为最佳投票
	/**
	 * Starts null until setFaceBitMaP is called.
	 */
	private Bitmap faceBitMaP;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIsnew() {
		return isnew;
	}

	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}

	public String getBest() {
		return best;
	}

	public void setBest(String best) {
		this.best = best;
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
