/*
 * Describes one question: its ids, the asker's nickname, picture link, category and text, the vote
 * counts, the new-reply count and the expert-answer id, plus a slot for the decoded picture.
 * hasPic reports whether a picture link exists.
 */
package com.dorrarex.bean;

import android.graphics.Bitmap;

import com.calrator.wader.struct.bean.BaseBean;

/**
 * 问题
 */
public class Question extends BaseBean {

	private String id;// 问题id
	private String uid;// 提问者uid
	/**
	 * A separate id from id. Both are opaque text and are never compared or combined here.
	 */
	private String voteid;// 投票id
	private String nickname;// 提问者昵称
	private String img;// 问题图片地址
	private String sort;// 分类名称
	private String text;// 问题内容
	/**
	 * The vote counts and votes are all strings, and votes is not derived from the three here.
	 * Parse each one before doing arithmetic, for example when computing a share of votes.
	 */
	private String vote0;// 中立票数
	private String vote1;// 支持票数
	private String vote2;// 反对票数
	private String votes;// 总票数
	/**
	 * Compare with "0" as a string. No numeric form is kept.
	 */
	private String news;// 新回复数，"0"为没有
	/**
	 * A value of "0" means no expert answer. Any other value is an id to fetch with, so test it as
	 * a string, not as a number.
	 */
	private String valid;// 专家解答id，"0"为没有
	/**
	 * Starts null and is filled only through setImgBitMaP.
	 */
	private Bitmap imgBitMaP;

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

	public String getVoteid() {
		return voteid;
	}

	public void setVoteid(String voteid) {
		this.voteid = voteid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getVote0() {
		return vote0;
	}

	public void setVote0(String vote0) {
		this.vote0 = vote0;
	}

	public String getVote1() {
		return vote1;
	}

	public void setVote1(String vote1) {
		this.vote1 = vote1;
	}

	public String getVote2() {
		return vote2;
	}

	public void setVote2(String vote2) {
		this.vote2 = vote2;
	}

	public String getVotes() {
		return votes;
	}

	public void setVotes(String votes) {
		this.votes = votes;
	}

	public String getNews() {
		return news;
	}

	public void setNews(String news) {
		this.news = news;
	}

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

	public Bitmap getImgBitMaP() {
		return imgBitMaP;
	}

	public void setImgBitMaP(Bitmap imgBitMaP) {
		this.imgBitMaP = imgBitMaP;
	}

	@Override
	public boolean hasPic() {
		// True only for a non-null, non-empty img.
		return img != null && !img.equals("");
	}
}
