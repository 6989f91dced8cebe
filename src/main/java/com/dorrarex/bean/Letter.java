/*
 * Describes one private-message thread: the other user's id, name and face link, the last message,
 * its time and the unread count, plus a slot for the decoded face. hasPic reports whether a face
 * link exists.
 */
package com.dorrarex.bean;

import android.graphics.Bitmap;

import com.calrator.wader.struct.bean.BaseBean;

/**
 * 私信
 */
public class Letter extends BaseBean {

	private String id;// 私信id
	private String touid;// 对方uid
	private String uname;// 对方昵称
	private String face;// 对方头像地址
	private String text;// 最后一条内容
	/**
	 * Seconds, not milliseconds. Multiply by 1000 before passing it to
	 * TimeUtil.compareWithCurrent, which takes milliseconds.
	 */
	private String udate;// 时间（秒）
	/**
	 * Kept as text with no numeric form here. Compare it with "0" or parse it.
	 */
	private String news;// 未读数，"0"为没有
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

	public String getTouid() {
		return touid;
	}

	public void setTouid(String touid) {
		this.touid = touid;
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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUdate() {
		return udate;
	}

	public void setUdate(String udate) {
		this.udate = udate;
	}

	public String getNews() {
		return news;
	}

	public void setNews(String news) {
		this.news = news;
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
