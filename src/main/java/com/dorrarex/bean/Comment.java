/*
 * Describes one question the user voted on. It holds the question's id, picture link, category and
 * text, the user's own comment and vote, the vote counts per choice and in total, and a best-vote
 * flag, plus a slot for the decoded picture. hasPic reports whether a picture link exists.
 */
package com.dorrarex.bean;

import android.graphics.Bitmap;

import com.calrator.wader.struct.bean.BaseBean;

/**
 * 我投过票的问题
 */
public class Comment extends BaseBean {

	private String id;// 问题id
	private String img;// 问题图片地址
	private String sort;// 分类名称
	private String query;// 问题内容
	private String text;// 我的评论
	/**
	 * All counts are text. votes is stored on its own and is not computed from vote0 to vote2
	 * here, so each count must be parsed before doing arithmetic.
	 */
	private String vote0;// 中立票数
	private String vote1;// 支持票数
	private String vote2;// 反对票数
	private String votes;// 总票数
	/**
	 * Held as a string, so compare it with "0", "1" or "2" rather than with numbers.
	 */
	private String type;// 我的投票：0中立，1支持，2反对
	private String best;// "1"为最佳投票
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

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBest() {
		return best;
	}

	public void setBest(String best) {
		this.best = best;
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
