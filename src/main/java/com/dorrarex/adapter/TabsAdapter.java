package com.dorrarex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The adapter of the tab icons.
 * */
public class TabsAdapter extends BaseAdapter {

	private ImageView[] tabIcons;
	private int[] focusIconsId;
	private int tabsNum;

	/**
	 * Creates one ImageView of the given width per icon resource id.
	 * */
	public TabsAdapter(Context context, int[] iconsId, int[] focusIconsId,
			int tabWidth, int tabHeight) {
		// focusIconsId is indexed by the same positions, so it needs at least as many entries as
		// iconsId.
		tabsNum = iconsId.length;

		tabIcons = new ImageView[tabsNum];
		for (int i = 0; i < tabsNum; i++) {
			tabIcons[i] = new ImageView(context);
			// Every tab gets the fixed tabWidth, while its height wraps the image.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					tabWidth, AbsListView.LayoutParams.WRAP_CONTENT);
			tabIcons[i].setLayoutParams(layoutParams);
			tabIcons[i].setAdjustViewBounds(false);
			tabIcons[i].setImageResource(iconsId[i]);
		}
		this.focusIconsId = focusIconsId;
	}

	/**
	 * Only the tab at focusPosition changes image, and the others keep their current icon. A
	 * position outside 0 to tabsNum-1 changes nothing.
	 */
	public void setFocus(int focusPosition) {
		for (int i = 0; i < tabsNum; i++) {
			if (focusPosition == i) {
				tabIcons[i].setImageResource(focusIconsId[i]);
			}
		}
	}

	@Override
	public int getCount() {
		return tabIcons.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each position has its own pre-built icon, so a recycled convertView is not used.
		return tabIcons[position];
	}

}
