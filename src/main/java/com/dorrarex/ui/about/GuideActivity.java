/*
 * Full-screen guide made of pages in a WaderScrollLayout, with the title bar hidden. The caller
 * can choose the starting page with the "screenPosition" extra. The start button opens the home
 * page, broadcasts the finish action and closes this screen.
 */
package com.dorrarex.ui.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dorrarex.R;
import com.dorrarex.ui.BaseActivity;
import com.dorrarex.ui.diyview.WaderScrollLayout;
import com.dorrarex.ui.homepage.HomePageActivity;

public class GuideActivity extends BaseActivity {

	private WaderScrollLayout scrollLayout;
	
	private ImageButton ibtnStart;
	
	private int screenPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.guide_layout);
		
		screenPosition = getIntent().getIntExtra("screenPosition", 0);
		// Depends on scrollLayout already being bound by initContentViews at this point; a missing
		// extra means page 0.
		scrollLayout.setToScreen(screenPosition);
	}

	@Override
	protected void initTitleViews() {
		super.initTitleViews();
		titleView.setVisibility(View.GONE);
	}

	@Override
	protected void initContentViews() {
		super.initContentViews();
		scrollLayout = (WaderScrollLayout) findViewById(R.id.guide_scrolllayout);
		
		ibtnStart = (ImageButton) findViewById(R.id.guide_ibtn_start);
		ibtnStart.setOnClickListener(this);
	}

	@Override
	protected void doOnClickAction(View v) {
		super.doOnClickAction(v);
		switch (v.getId()) {
		case R.id.guide_ibtn_start:
			Intent start =  new Intent(this, HomePageActivity.class);
			startActivity(start);
			// tell other open screens to close themselves
			Intent intent = new Intent(ACTION_FINISH_SELF);
			sendBroadcast(intent);
			finish();
			break;
		default:
			break;
		}
	}

	

}
