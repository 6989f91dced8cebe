/*
 * Binds a list of App objects to list rows showing each app's icon, name and introduction. The
 * adapter methods read straight from the app list, with the position as id. getView reuses
 * inflated rows through a ViewCach kept in each row's tag, so child views are looked up only when
 * a new row is inflated.
 */
package com.dorrarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrarex.R;
import com.dorrarex.bean.App;

import java.util.List;

/**
 *个人中心“推荐软件”tab的Adapter
 * 
 */
public class RecommendAppsAdapter extends BaseAdapter {
	private Context context;
	private List<App> appList;

	public RecommendAppsAdapter(Context context, List<App> appList) {
		this.context = context;
		this.appList = appList;
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		App temp = appList.get(position);
		ViewCach viewCach = null;
		// Inflate and cache the child views only when there is no recycled row; otherwise take the
		// cache back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.apps_recommend_listview_item, null);
			viewCach = new ViewCach();
			viewCach.appImg = (ImageView) convertView
					.findViewById(R.id.apps_recommand_listview_item_icon);
			viewCach.appName = (TextView) convertView
					.findViewById(R.id.apps_recommand_listview_item_text01);
			viewCach.appMainFunction = (TextView) convertView
					.findViewById(R.id.apps_recommand_listview_item_text02);
			convertView.setTag(viewCach);
		} else {
			viewCach = (ViewCach) convertView.getTag();
		}

		// 设置App的icon
		if (temp.getImgBitMaP() != null) {
			viewCach.appImg.setImageBitmap(temp.getImgBitMaP());
		} else {
			viewCach.appImg.setImageResource(R.drawable.my_letter_detail_pic);
		}
		viewCach.appName.setText(temp.getName());
		viewCach.appMainFunction.setText(temp.getIntro());
		return convertView;
	}

	class ViewCach {
		ImageView appImg = null;// App的图标
		TextView appName = null;// App的名称
		TextView appMainFunction = null;// App的主要功能
	}

}
