/*
 * Holds a reply code, a total count as text and a list of Comment entries. The list starts empty.
 */
package com.dorrarex.bean;

import com.calrator.wader.struct.bean.BaseBean;

/**
 * 我投过票的问题列表
 */
public class CommentList extends BaseBean {

	private String code;// 返回码
	/**
	 * Kept apart from data, so it need not equal data.size(). Parse it before comparing.
	 */
	private String total;// 总条数
	private java.util.List<Comment> data = new java.util.ArrayList<Comment>();// 投票

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public java.util.List<Comment> getData() {
		return data;
	}

	public void setData(java.util.List<Comment> data) {
		this.data = data;
	}

	@Override
	public boolean hasPic() {
		// Always false. Pictures belong to each Comment.
		return false;
	}
}
