/*
 * Holds a reply code and a list of App entries. The list starts empty, not null.
 */
package com.dorrarex.bean;

import com.calrator.wader.struct.bean.BaseBean;

/**
 * 推荐应用列表
 */
public class AppList extends BaseBean {

	private String code;// 返回码
	private java.util.List<App> data = new java.util.ArrayList<App>();// 应用

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public java.util.List<App> getData() {
		return data;
	}

	public void setData(java.util.List<App> data) {
		this.data = data;
	}

	@Override
	public boolean hasPic() {
		// Always false, because the list itself has no picture. Each App answers hasPic for its
		// own icon.
		return false;
	}
}
