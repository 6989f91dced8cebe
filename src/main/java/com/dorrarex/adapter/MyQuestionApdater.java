/*
 * Binds a list of Question objects to rows showing an image, the question text, a new-response
 * count, support and oppose percentages and the vote total. The adapter methods read straight from
 * the question list, with the position as id, and getView reuses inflated rows through a ViewCache
 * kept in each row's tag. The constructor also fills delState with one false flag per question.
 * resetDelState rebuilds it from the current list size, so it must be called again after the list
 * changes length to keep both lists aligned.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 话题列表的Adapter
 */
public class MyQuestionApdater extends BaseAdapter {

	private Context context = null;
	private List<Question> questionList = null;
	/**
	 * Per-row flags parallel to questionList, index for index; each entry starts as false.
	 */
	public List<Boolean> delState;

	public MyQuestionApdater(Context context, List<Question> questionList, boolean showDelIcon) {
		this.context = context;
		this.questionList = questionList;
		this.delState= new ArrayList<Boolean>();
		this.resetDelState();
	}
	
	/**
	 * Clearing first means repeated calls leave exactly one flag per question instead of appending
	 * more; an empty question list leaves delState empty.
	 */
	public void resetDelState(){
		int num = questionList.size();
		delState.clear();
		for( int i=0;i<num;i++){
			delState.add(false);
		}
	}

	@Override
	public int getCount() {
		return questionList.size();
	}

	@Override
	public Object getItem(int position) {
		return questionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache = null;
		// A new row is inflated and its children cached in the tag only when nothing is recycled;
		// later calls take the cache back from the tag.
		if (convertView == null) {
			LayoutInflater inflator = LayoutInflater.from(context);
			viewCache = new ViewCache();
			convertView = inflator.inflate(
					R.layout.my_question_listview_item, null);
			viewCache.rightIcon = (ImageView) convertView
					.findViewById(R.id.my_question_listview_item_right_icon);
			viewCache.questionImg = (ImageView) convertView
					.findViewById(R.id.my_question_listview_item_img);
			viewCache.newResponseNum = (TextView) convertView
					.findViewById(R.id.my_question_listview_item_new_response_num);
			viewCache.questionContent = (TextView) convertView
					.findViewById(R.id.my_question_listview_item_content_text);
			viewCache.supportPercent = (TextView) convertView
					.findViewById(R.id.my_question_listview_item_support_percent_text);
			viewCache.opposePercent = (TextView) convertView
					.findViewById(R.id.my_question_listview_item_oppose_percent_text);
			viewCache.sumNum = (TextView) convertView
					.findViewById(R.id.my_question_listview_item_sum_num_text);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		Question temp = questionList.get(position);
		// Setting the default image in the else branch stops a recycled row from keeping the
		// previous question's picture.
		if (temp.getImgBitMaP() != null) {
			viewCache.questionImg.setImageBitmap(temp.getImgBitMaP());
		} else {
			viewCache.questionImg
					.setImageResource(R.drawable.default_list_item_icon);
		}
		// Any news value other than "0" is shown as the number of new responses; for example "5"
		// displays 5. "0" hides the count, while INVISIBLE keeps its space.
		if (!temp.getNews().equals("0")) {
			viewCache.newResponseNum.setText(temp.getNews());
			viewCache.newResponseNum.setVisibility(View.VISIBLE);
		} else {
			viewCache.newResponseNum.setVisibility(View.INVISIBLE);
		}
		viewCache.questionContent.setText(temp.getText());
		
		//设置百分比
		String percentStr[]=PercentageComputer.computePercentage(temp.getVote1(), temp.getVote2());
		viewCache.supportPercent.setText(percentStr[0]);
		viewCache.opposePercent.setText(percentStr[1]);
		
		// The vote total is formatted into a string resource, so the label's wording lives in
		// resources, not here.
		viewCache.sumNum.setText(context.getString(R.string.person_center_question_listview_item_vote_sum, temp.getVotes()));
		return convertView;
	}

	class ViewCache {
		ImageView rightIcon, questionImg;
		TextView newResponseNum;
		TextView questionContent;
		TextView supportPercent, opposePercent, sumNum;

	}
}
