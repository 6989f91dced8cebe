/*
 * One callback method that receives the clicked view, an item position and an Object bean.
 */
package com.calrator.wader.struct.diyclasses;

import android.view.View;

/**
 * AdapterView中每一项的子view点击监听器
 */
public interface OnAdapterViewItemInnerViewClickListener {

	public abstract void doClickAction(View view, int position, Object bean);
}
