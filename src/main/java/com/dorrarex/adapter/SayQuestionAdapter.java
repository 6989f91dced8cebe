/*
 * Binds a list of Question objects to rows showing the question image, text, support and oppose
 * percentages and the vote total. The adapter methods read straight from the list, with the
 * position as id. getView reuses inflated rows through a ViewCache kept in each row's tag. Unlike
 * the personal-center question list, these rows have no new-response count and no deletion flags.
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
import com.dorrarex.bean.Question;
import com.dorrarex.utils.PercentageComputer;

import java.util.List;

/**
 * 问题列表的Adapter
 */
public class SayQuestionAdapter extends BaseAdapter {

	private Context context = null;
	private List<Question> sayList = null;

	public SayQuestionAdapter(Context context, List<Question> sayList) {
		this.context = context;
		this.sayList = sayList;
	}

	@Override
	public int getCount() {
		return sayList.size();
	}

	@Override
	public Object getItem(int position) {
		return sayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache = null;
		// Children are looked up only for a freshly inflated row; a recycled row supplies them
		// from its tag.
		if (convertView == null) {
			LayoutInflater inflator = LayoutInflater.from(context);
			viewCache = new ViewCache();
			convertView = inflator
					.inflate(R.layout.say_listview_item, null);
			viewCache.questionImg = (ImageView) convertView
					.findViewById(R.id.say_listview_item_question_img);
			viewCache.questionContent = (TextView) convertView
					.findViewById(R.id.say_listview_item_content_text);
			viewCache.supportPercent = (TextView) convertView
					.findViewById(R.id.say_listview_item_support_percent_text);
			viewCache.opposePercent = (TextView) convertView
					.findViewById(R.id.say_listview_item_oppose_percent_text);
			viewCache.sumNum = (TextView) convertView
					.findViewById(R.id.say_listview_item_sum_num_text);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		Question temp = sayList.get(position);
		// The default icon is set explicitly so that recycled rows do not keep an earlier
		// question's image.
		if (temp.getImgBitMaP() != null) {
			viewCache.questionImg.setImageBitmap(temp.getImgBitMaP());
		} else {
			viewCache.questionImg
					.setImageResource(R.drawable.default_list_item_icon);
		}
		
		viewCache.questionContent.setText(temp.getText());
		
		// The support text is read from index 0 and the oppose text from index 1 of the computed
		// array.
		String percentStr[] = PercentageComputer.computePercentage(temp.getVote1(), temp.getVote2());
		
		viewCache.supportPercent.setText(percentStr[0]);
		viewCache.opposePercent.setText(percentStr[1]);

		// The label is built in code with a fixed prefix; for example, a votes value of 120 shows
		// "总票数：120".
		viewCache.sumNum.setText("总票数：" + temp.getVotes());
		return convertView;
	}

	class ViewCache {
		ImageView questionImg;
		TextView questionContent;
		TextView supportPercent, opposePercent, sumNum;

	}
}
