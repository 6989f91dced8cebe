/*
 * Binds a list of Letter objects to list rows, one row per letter, in the list's order. getCount,
 * getItem and getItemId read straight from that list, and the position doubles as the id. getView
 * fills a row from the letter at that position. Each new row's child views are looked up once and
 * kept in a ViewCache set as the row's tag, so a recycled row skips the lookups.
 */
package com.dorrarex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrarex.R;
import com.dorrarex.bean.Letter;
import com.dorrarex.utils.DateFormat;

import java.util.List;

/**
 * 个人中心书信Adapter
 */
public class MyLetterApdater extends BaseAdapter {
	private Context context = null;
	/**
	 * Held by reference, so changes the caller makes to this list show up the next time the list
	 * view asks for rows.
	 */
	private List<Letter> letterList = null;
	public MyLetterApdater(Context context,List<Letter> letterList) {
		this.context = context;
		this.letterList = letterList;
		
	}

	@Override
	public int getCount() {
		return letterList.size();
	}

	@Override
	public Object getItem(int position) {
		return letterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache = null;
		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// children found once; otherwise the ViewCache stored in the tag by an earlier call is
		// reused.
		if (convertView == null) {
			LayoutInflater inflator = LayoutInflater.from(context);
			viewCache = new ViewCache();
			convertView = inflator
					.inflate(R.layout.my_letter_listview_item, null);
			viewCache.contentText = (TextView) convertView
					.findViewById(R.id.my_letter_item_contenttext);
			viewCache.contentTitle = (TextView) convertView
					.findViewById(R.id.my_letter_item_contenttitle);
			viewCache.time = (TextView) convertView
					.findViewById(R.id.my_letter_item_time);
			viewCache.faceIcon = (ImageView) convertView
					.findViewById(R.id.my_letter_listview_item_img);
			viewCache.newIcon = (ImageView) convertView
					.findViewById(R.id.my_letter_item_newicon);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		
		Letter temp = letterList.get(position);
		
		// Both branches set an image so a recycled row never keeps the face of the letter it
		// showed before.
		if (temp.getFaceBitMaP() != null) {
			viewCache.faceIcon.setImageBitmap(temp.getFaceBitMaP());
		} else {
			viewCache.faceIcon
					.setImageResource(R.drawable.default_userface_male_small);
		}
		viewCache.contentTitle.setText(temp.getUname());
		viewCache.contentText.setText(temp.getText());
		//设置书信是否为最新消息的图标
		if(temp.getNews().equals("0")){
			viewCache.newIcon.setVisibility(View.INVISIBLE);
		}else{
			viewCache.newIcon.setVisibility(View.VISIBLE);
		}try {
			// A NumberFormatException from parsing the date is logged and the time left empty, so
			// the row is still returned.
			viewCache.time.setText(DateFormat.getDate(temp.getUdate()));
		} catch (NumberFormatException e) {
			Log.d("MyLetterAdapter", "" + e);
			viewCache.time.setText("");
		}

		return convertView;
	}

	class ViewCache {

		TextView contentTitle, contentText, time;
		ImageView faceIcon,newIcon;

	}
}
