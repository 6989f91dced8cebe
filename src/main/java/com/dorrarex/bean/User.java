/*
 * Carries a user's profile, where every value (counts and timestamps included) is kept as a
 * String. It can also hold the decoded avatar Bitmap alongside the avatar path. hasPic looks only
 * at the path, so a user with a Bitmap set but an empty face still reports no picture.
 * toJsonString turns the string fields into one flat JSON object, using quote so that each field
 * becomes either a quoted JSON string or a bare JSON null.
 */
package com.dorrarex.bean;

import android.graphics.Bitmap;

import com.calrator.wader.struct.bean.BaseBean;

import org.json.JSONObject;

/**
 * 用户信息封装类
 */
public class User extends BaseBean {

	private String id;//用户的uid
	private String sex;// 性别
	private String vnews;// 最近新消息数
	private String mnews;// 最近新内部信数
	private String face; // 头像图片路径
	private String uname;// 昵称
	private String intro;// 个人简介
	private String birth;// 生日
	private String phone;// 手机号码
	private String beans;// 贝壳数
	private String bests;// 最佳回复数
	private String votes;// 投票获奖数
	private String replys;// 回复数
	private String querys;// 提问数
	private String status;// 当前状态
	private String sdate;// 用户注册时间（时间戳）

	/**
	 * Decoded avatar image; it is never written by toJsonString, so it only lives in memory.
	 */
	private Bitmap faceBitMaP;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getVnews() {
		return vnews;
	}

	public void setVnews(String vnews) {
		this.vnews = vnews;
	}

	public String getMnews() {
		return mnews;
	}

	public void setMnews(String mnews) {
		this.mnews = mnews;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBeans() {
		return beans;
	}

	public void setBeans(String beans) {
		this.beans = beans;
	}

	public String getBests() {
		return bests;
	}

	public void setBests(String bests) {
		this.bests = bests;
	}

	public String getVotes() {
		return votes;
	}

	public void setVotes(String votes) {
		this.votes = votes;
	}

	public String getReplys() {
		return replys;
	}

	public void setReplys(String replys) {
		this.replys = replys;
	}

	public String getQuerys() {
		return querys;
	}

	public void setQuerys(String querys) {
		this.querys = querys;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public Bitmap getFaceBitMaP() {
		return faceBitMaP;
	}

	public void setFaceBitMaP(Bitmap faceBitMaP) {
		this.faceBitMaP = faceBitMaP;
	}

	/**
	 * True only when face is non-null and not the empty string; faceBitMaP is not consulted.
	 */
	@Override
	public boolean hasPic() {
		return face != null && !face.equals("");
	}

	/** A JSON string with its quotes and backslashes escaped, or null. */
	private static String quote(String value) {
		// A null field yields the bare token null rather than the quoted text "null", so readers
		// see JSON null. JSONObject.quote adds the surrounding double quotes itself.
		return value == null ? "null" : JSONObject.quote(value);
	}

	/**
	 * Builds the object by hand in a fixed key order that differs from the declaration order, and
	 * leaves faceBitMaP out. Every value stays a string, so for example beans "12" is emitted as
	 * "beans":"12", not as a number. Each entry except sdate ends with a comma, so a new field
	 * added after sdate must also add the separator before it.
	 */
	public String toJsonString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"id\":").append(quote(id)).append(",");
		sb.append("\"uname\":").append(quote(uname)).append(",");
		sb.append("\"sex\":").append(quote(sex)).append(",");
		sb.append("\"face\":").append(quote(face)).append(",");
		sb.append("\"intro\":").append(quote(intro)).append(",");
		sb.append("\"birth\":").append(quote(birth)).append(",");
		sb.append("\"phone\":").append(quote(phone)).append(",");
		sb.append("\"beans\":").append(quote(beans)).append(",");
		sb.append("\"bests\":").append(quote(bests)).append(",");
		sb.append("\"vnews\":").append(quote(vnews)).append(",");
		sb.append("\"mnews\":").append(quote(mnews)).append(",");
		sb.append("\"votes\":").append(quote(votes)).append(",");
		sb.append("\"replys\":").append(quote(replys)).append(",");
		sb.append("\"querys\":").append(quote(querys)).append(",");
		sb.append("\"status\":").append(quote(status)).append(",");
		sb.append("\"sdate\":").append(quote(sdate));
		sb.append("}");
		return sb.toString();
	}
}
