/*
 * Lets the user choose which comment categories are hidden, shown as a grid of icons. The screen
 * works on a clone of LogicMain.commentCategorysRemovedStatus, so its edits stay local. The
 * confirm button copies the array back and finishes with RESULT_OK; the left title button finishes
 * with RESULT_CANCELED and drops the edits. The grid starts with every icon lit, then each
 * category whose flag is true is switched to its dim icon. Each tap flips one flag and swaps that
 * cell's icon to match.
 */
package com.dorrarex.ui.vote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorrarex.LogicMain;
import com.dorrarex.R;
import com.dorrarex.adapter.SortAdapter;
import com.dorrarex.ui.BaseFootActivity;

/**
 * 
 * 投票分类设置
 * 
 * 
 */
public class VoteSortActivity extends BaseFootActivity {

	/**
	 * Index i in this array, in categoryIconsLight and in the flags array all mean the same
	 * category. The loops index them with the same i, so each icon array needs at least as many
	 * entries as the flags array.
	 */
	private int[] categoryIconsDim = { R.drawable.sort1_icon, R.drawable.sort2_icon,
			R.drawable.sort3_icon, R.drawable.sort4_icon, R.drawable.sort5_icon,
			R.drawable.sort6_icon, R.drawable.sort7_icon};

	/**
	 * These lit icons are what the adapter shows by default. Unselected cells are dimmed
	 * afterwards in setNotSelectedCategoryIcons.
	 */
	private int[] categoryIconsLight = { R.drawable.sort1_pressed,
			R.drawable.sort2_pressed, R.drawable.sort3_pressed,
			R.drawable.sort4_pressed, R.drawable.sort5_pressed,
			R.drawable.sort6_pressed, R.drawable.sort7_pressed};
	/**
	 * 临时存储未被选中的评论分类信息
	 */
	private boolean[] notSelectedCommentCategorys = LogicMain.commentCategorysRemovedStatus.clone();

	private GridView categorysGridView = null;
	/**
	 * These are the adapter's own cell views, fetched once in showCategorys. Both the dimming loop
	 * and onItemClick set icons on them directly by grid position.
	 */
	private ImageView[] categoryImageViews = null;

	private SortAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.vote_sort_layout);
		setSelectedTabPosition(2);
	}

	@Override
	protected void initTitleViews() {
		super.initTitleViews();
		textTitle.setText(R.string.title_text_comment_category);
	}

	@Override
	protected void initContentViews() {
		super.initContentViews();
		categorysGridView = (GridView) findViewById(R.id.comment_categorys);
		// A click on this button is handled in doClickAction by its id. That is the only place the
		// edits are written back.
		findViewById(R.id.comment_category_ibtn).setOnClickListener(this);
		showCategorys();
	}

	private void showCategorys() {
		adapter = new SortAdapter(this, categoryIconsLight);
		// The views must be fetched before setNotSelectedCategoryIcons runs, because it writes
		// icons into them by index.
		categoryImageViews = adapter.getChildImageViews();
		categorysGridView.setAdapter(adapter);
		// Runs after the adapter is attached, so the grid opens showing the saved state rather
		// than all lit icons.
		setNotSelectedCategoryIcons();
		categorysGridView.setOnItemClickListener(this);
	}

	private void setNotSelectedCategoryIcons() {
		// For example, flags {false, true, false, …} dim only cell 1, which gets sort2_icon. False
		// entries keep the lit icon the adapter gave them.
		for (int i = 0, num = notSelectedCommentCategorys.length; i < num; i++) {
			if (notSelectedCommentCategorys[i]) {
				categoryImageViews[i].setImageResource(categoryIconsDim[i]);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View convertView, int position,
			long id) {
		super.onItemClick(adapterView, convertView, position, id);
		switch (adapterView.getId()) {
			// Flipping the entry changes only this screen's copy until OK writes it back. True
			// means not selected, shown dimmed.
			case R.id.comment_categorys:
				// 改变暂时设置的评论分类是否显示信息
				notSelectedCommentCategorys[position] = !notSelectedCommentCategorys[position];
				if (notSelectedCommentCategorys[position]) {
					// 未被选中的分类，变暗头像
					categoryImageViews[position].setImageResource(categoryIconsDim[position]);
				}
				else {
					categoryImageViews[position].setImageResource(categoryIconsLight[position]);
				}
				break;
		}
	}

	@Override
	protected void doLeftButtonAction() {
		super.doLeftButtonAction();
		// 终止当前的Activity，取消修改
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	protected void doClickAction(View v) {
		super.doClickAction(v);
		switch (v.getId()) {
			case R.id.comment_category_ibtn:
				// 完成并确定修改
				LogicMain.commentCategorysRemovedStatus = notSelectedCommentCategorys;
				setResult(Activity.RESULT_OK);
				finish();
				break;
		}
	}

}
