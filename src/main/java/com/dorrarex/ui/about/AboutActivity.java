/*
 * Hub screen that turns taps on six image buttons into navigation. Three buttons open other
 * screens of this package, two open fixed web addresses in an external viewer through ACTION_VIEW,
 * and one opens either settings or the login screen depending on the shared login flag in
 * LogicMain. initContentViews binds the views and makes this activity their click listener. The
 * clicks arrive in doOnClickAction, which dispatches on the view id.
 */
package com.dorrarex.ui.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorrarex.LogicMain;
import com.dorrarex.R;
import com.dorrarex.ui.BaseActivity;
import com.dorrarex.ui.login.LoginActivity;

public class AboutActivity extends BaseActivity {

	private ImageView ibtnGuide;
	
	private ImageView ibtnFeedback;
	
	private ImageView ibtnOffical;
	
	private ImageView ibtnApps;
	
	private ImageView ibtnAppComment;
	
	private ImageView ibtnSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.about_layout);
	}

	@Override
	protected void initTitleViews() {
		super.initTitleViews();
		textTitle.setText(R.string.title_text_about);
		
	}

	@Override
	protected void initContentViews() {
		super.initContentViews();
		ibtnGuide = (ImageView) findViewById(R.id.about_ibtn_guide);
		ibtnFeedback = (ImageView) findViewById(R.id.about_ibtn_feedback);
		ibtnOffical = (ImageView) findViewById(R.id.about_ibtn_offical);
		ibtnApps = (ImageView) findViewById(R.id.about_ibtn_apps);
		ibtnAppComment = (ImageView) findViewById(R.id.about_ibtn_app_comment);
		ibtnSetting = (ImageView) findViewById(R.id.about_ibtn_setting);
		ibtnGuide.setOnClickListener(this);
		ibtnFeedback.setOnClickListener(this);
		ibtnOffical.setOnClickListener(this);
		ibtnApps.setOnClickListener(this);
		ibtnAppComment.setOnClickListener(this);
		ibtnSetting.setOnClickListener(this);
		
		// Users whose static LogicMain.userFrom is "ask", in any letter case, never see the
		// settings button, so the settings case below can only be reached for other sources.
		if (LogicMain.userFrom.equalsIgnoreCase("ask")) {
			ibtnSetting.setVisibility(View.GONE);
		} else {
			ibtnSetting.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void doOnClickAction(View v) {
		super.doOnClickAction(v);
		switch (v.getId()) {
		case R.id.about_ibtn_guide:
			// No screenPosition extra is sent, so GuideActivity opens on page 0.
			startActivity(new Intent(this, GuideActivity.class));
			break;
		case R.id.about_ibtn_feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.about_ibtn_offical:
			Uri uri = Uri.parse("http://api.example/store_a.php?type=hslj");
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent);
			break;
		case R.id.about_ibtn_apps:
			startActivity(new Intent(this, AppsRecommendActivity.class));
			break;
		case R.id.about_ibtn_app_comment:
			Uri comment = Uri.parse("http://api.example/store_a.php?type=hslj_click");
			Intent commentIntent = new Intent(Intent.ACTION_VIEW,comment);
			startActivity(commentIntent);
			break;
		case R.id.about_ibtn_setting:
			// Settings need a login. Without one the user is sent to LoginActivity instead, with
			// the shared LogicMain.currentActivity as the intent's context.
			if (!LogicMain.hasLogin) {
				startActivity(new Intent(LogicMain.currentActivity, LoginActivity.class));
			} else {
				startActivity(new Intent(this, SettingsActivity.class));
			}
			break;
		default:
			break;
		}
	}

	
}
