/*
 * Holds a reply code, a total count as text and a list of Letter entries. The list starts empty.
 */
package com.dorrarex.bean;

import com.calrator.wader.struct.bean.BaseBean;

/**
 * 私信列表
 */
public class LetterList extends BaseBean {

	private String code;// 返回码
	/**
	 * Kept apart from data, so it need not equal data.size(). Parse it before use.
	 */
	private String total;// 总条数
	private java.util.List<Letter> data = new java.util.ArrayList<Letter>();// 私信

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

	public java.util.List<Letter> getData() {
		return data;
	}

	public void setData(java.util.List<Letter> data) {
		this.data = data;
	}

	@Override
	public boolean hasPic() {
		// Always false. Faces belong to each Letter.
		return false;
	}
}
