/*
 * Home tab screen that sends taps to the about, login, ask and vote screens and shows the global
 * login flag in its title bar. onCreate sets the layout and the tab index. onResume re-reads
 * LogicMain.hasLogin each time the screen returns to the front, so a login finished in
 * LoginActivity changes the right button icon. Voting is gated on that flag; asking is not.
 */
package com.dorrarex.ui.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrarex.LogicMain;
import com.dorrarex.R;
import com.dorrarex.ui.BaseFootActivity;
import com.dorrarex.ui.about.AboutActivity;
import com.dorrarex.ui.ask.AskActivity;
import com.dorrarex.ui.login.LoginActivity;
import com.dorrarex.ui.vote.VoteActivity;

public class HomePageActivity extends BaseFootActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentViewRes(R.layout.homepage_layout);
		setSelectedTabPosition(0);
		
		isTopActivity = true;
	}
	
	@Override
	protected void initTitleViews() {
		super.initTitleViews();
		
		//设置标题
		textTitle.setText(R.string.title_text_homepage);
		//设置左按钮
		ibtnLeft.setVisibility(View.VISIBLE);
		ibtnLeft.setBackgroundResource(R.drawable.title_ibtn_about);
		//设置右按钮
		ibtnRight.setVisibility(View.VISIBLE);
		ibtnRight.setBackgroundResource(R.drawable.title_ibtn_login);
	}
	
	@Override
	protected void initContentViews() {
		super.initContentViews();
		
		findViewById(R.id.homepage_ibtn_ask).setOnClickListener(this);
		findViewById(R.id.homepage_ibtn_vote).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume rather than once, because the flag can change while another
		// activity is on top.
		if (!LogicMain.hasLogin) {
			ibtnRight.setBackgroundResource(R.drawable.title_ibtn_login);
		}else {
			ibtnRight.setBackgroundResource(R.drawable.title_ibtn_alt);
		}
	}
	
	@Override
	protected void doLeftButtonAction() {
		super.doLeftButtonAction();
		
		startActivity(new Intent(this,AboutActivity.class));
	}
	
	@Override
	protected void doRightButtonAction() {
		super.doRightButtonAction();
		
		// Opens the login screen whether or not the user is already logged in; only the icon
		// differs.
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void doClickAction(View v) {
		super.doClickAction(v);
		
		Intent intent = null;
		switch (v.getId()) {
		case R.id.homepage_ibtn_ask:
			
			intent = new Intent(this,AskActivity.class);
			break;
		case R.id.homepage_ibtn_vote:
			
			// Without login, the user is sent to LoginActivity and the method returns early, so no
			// vote screen is opened on this tap.
			if (!LogicMain.hasLogin) {
				startActivity(new Intent(this,LoginActivity.class));
				return;
			}else {
				intent = new Intent(this,VoteActivity.class);
			}
			break;
		
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
}
