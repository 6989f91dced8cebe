/*
 * Shows the seven question categories as icons in a grid and reports the choice to AskActivity,
 * which launched it for a result. A tap returns the zero-based grid position in the "position"
 * extra with RESULT_OK, and AskActivity maps it to a name and a sort id. The left title button
 * returns RESULT_CANCELED, which AskActivity ignores.
 */
package com.dorrarex.ui.ask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dorrarex.R;
import com.dorrarex.adapter.SortAdapter;
import com.dorrarex.ui.BaseFootActivity;

public class AskSortActivity extends BaseFootActivity {
   private SortAdapter adapter;
	
	/**
	 * The array order defines the positions, e.g. the first icon returns 0, which AskActivity
	 * sends as sort "1".
	 */
	private int[]categoryIconsDim = { R.drawable.sort1_icon, R.drawable.sort2_icon,
			R.drawable.sort3_icon,R.drawable.sort4_icon, R.drawable.sort5_icon,
			R.drawable.sort6_icon,R.drawable.sort7_icon};
	
	private GridView categorysGridView = null;
	
	/**
	 * 显示分类信息
	 */
	private void showCategorys() {		
		adapter = new SortAdapter(this, categoryIconsDim);
		categorysGridView.setAdapter(adapter);
		categorysGridView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.ask_sort_layout);
		setSelectedTabPosition(1);
		
		// The grid must be found before showCategorys, which sets its adapter and click listener.
		categorysGridView = (GridView) findViewById(R.id.ask_question_categorys);
		showCategorys();
	
	}
	
	/**
	 * 初始化头部控件
	 */
	@Override
	protected void initTitleViews() {
		super.initTitleViews();
        textTitle.setText(R.string.title_text_question_category);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View convertView, int position, long id) {
		super.onItemClick(adapterView, convertView, position, id);
		// Checking the id makes only taps on the category grid return a result and close the
		// screen.
		if (adapterView.getId() == R.id.ask_question_categorys) {
			Intent intent = new Intent();
			intent.putExtra("position", position);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void doLeftButtonAction() {
		super.doLeftButtonAction();
		setResult(RESULT_CANCELED);
		finish();
	}
}
