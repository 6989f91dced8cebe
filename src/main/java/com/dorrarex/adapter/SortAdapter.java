/*
 * Supplies a fixed set of category icons to an adapter view. The constructor builds one padded
 * ImageView per resource id, in the same order as the ids, and getView hands back the prebuilt
 * view for each position. getChildImageViews returns that same array, so changes made through it
 * show in the list.
 */
package com.dorrarex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 分类（Category）的adapter
 * 
 */
public class SortAdapter extends BaseAdapter {

	/**
	 * Indexed by position; its length is the item count.
	 */
	private ImageView categoryIcons[];
	private int categoryNum;

	/**
	 * Creates one ImageView per icon resource id.
	 * */
	public SortAdapter(Context context, int iconsId[]) {
		categoryNum = iconsId.length;
		categoryIcons = new ImageView[categoryNum];
		for (int i = 0; i < categoryNum; i++) {
			categoryIcons[i] = new ImageView(context);
			categoryIcons[i].setPadding(2, 2, 2, 2);
			categoryIcons[i].setAdjustViewBounds(false);
			categoryIcons[i].setImageResource(iconsId[i]);
		}
	}

	public ImageView[] getChildImageViews() {
		return categoryIcons;
	}

	@Override
	public int getCount() {
		return categoryIcons.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than an icon, the same value as getItemId.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each position has its own pre-built icon, so a recycled convertView is not used.
		return categoryIcons[position];
	}
}
