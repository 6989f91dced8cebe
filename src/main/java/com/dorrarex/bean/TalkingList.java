/*
 * Holds a reply code and a list of Talking entries. The list starts empty and has no total count.
 */
package com.dorrarex.bean;

import com.calrator.wader.struct.bean.BaseBean;

/**
 * 私信对话列表
 */
public class TalkingList extends BaseBean {

	private String code;// 返回码
	private java.util.List<Talking> data = new java.util.ArrayList<Talking>();// 对话

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public java.util.List<Talking> getData() {
		return data;
	}

	public void setData(java.util.List<Talking> data) {
		this.data = data;
	}

	@Override
	public boolean hasPic() {
		// Always false. Faces belong to each Talking.
		return false;
	}
}
