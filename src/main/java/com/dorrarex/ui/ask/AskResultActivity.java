/*
 * Result screen shown after a question is posted, on the same tab 1 as the ask screen. Its ask
 * button opens a new AskActivity and finishes this one, so the two screens replace each other
 * instead of piling up on the back stack.
 */
package com.dorrarex.ui.ask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dorrarex.R;
import com.dorrarex.ui.BaseFootActivity;

public class AskResultActivity extends BaseFootActivity {
	
	private ImageButton ibtnAsk;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.ask_result_layout);
		setSelectedTabPosition(1);
		isTopActivity = true;
	}
	
	/**
	 * 初始化头部控件
	 */
	@Override
	protected void initTitleViews() {
		super.initTitleViews();
        textTitle.setText(R.string.title_text_ask);
	}

	@Override
	protected void initContentViews() {
		super.initContentViews();
		ibtnAsk = (ImageButton) findViewById(R.id.ask_result_ibtn_ask);
		ibtnAsk.setOnClickListener(this);
	}

	@Override
	protected void doClickAction(View v) {
		super.doClickAction(v);
		switch (v.getId()) {
		case R.id.ask_result_ibtn_ask:
			// Finishing here keeps only the new AskActivity on the stack.
			Intent intent = new Intent(AskResultActivity.this, AskActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	
}
