package com.dorrarex.utils;

import android.view.View;

/**
 * 项目内部控件单击事件接口
 * 
 * 
 */
public interface OnAdapterViewItemInnerViewClickListener {
	/**
	 * 执行单击操作
	 * 
	 * @param view
	 * @param position
	 * @param object
	 */
	public void doClickAction(View view, int position, Object object);
}
