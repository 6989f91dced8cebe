/*
 * Shows the login source's logo and a checkbox for the auto-share option. That option is kept in
 * two places at once: shared preferences under "setting_ask_auto_share" and the static
 * LogicMain.askAutoShare. Which views appear depends on the static LogicMain.userFrom.
 */
package com.dorrarex.ui.about;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dorrarex.LogicMain;
import com.dorrarex.R;
import com.dorrarex.ui.BaseActivity;
import com.calrator.wader.struct.utils.ShareDataUtils;

public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	private CheckBox cbAutoShare;
	
	private ImageView ivLogo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.settings_layout);
	}

	@Override
	protected void initTitleViews() {
		super.initTitleViews();
		textTitle.setText(R.string.title_text_settings);
	}

	@Override
	protected void initContentViews() {
		super.initContentViews();
		cbAutoShare = (CheckBox) findViewById(R.id.settings_share_checkbox);
		ivLogo = (ImageView) findViewById(R.id.settings_iv_logo);
		
		// The listener is attached before setChecked. If the stored value differs from the
		// checkbox's state in the layout, the call below fires onCheckedChanged, which writes that
		// same value back.
		cbAutoShare.setOnCheckedChangeListener(this);
		cbAutoShare.setChecked(LogicMain.askAutoShare);
		
		if (LogicMain.userFrom.equalsIgnoreCase("sina")) {
			cbAutoShare.setVisibility(View.VISIBLE);
			ivLogo.setImageResource(R.drawable.sina_logo_icon);
		} else if (LogicMain.userFrom.equalsIgnoreCase("qq")) {
			cbAutoShare.setVisibility(View.VISIBLE);
			ivLogo.setImageResource(R.drawable.qq_logo_icon);
		} else if (LogicMain.userFrom.equalsIgnoreCase("ask")) {
			cbAutoShare.setVisibility(View.GONE);
			ivLogo.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void doLeftButtonAction() {
		super.doLeftButtonAction();
		finish();
	}



	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.settings_share_checkbox:
			if (isChecked) {
				// The saved preference and the static flag are updated together, so code that
				// reads LogicMain.askAutoShare sees the change without reloading preferences.
				ShareDataUtils.make(LogicMain.currentActivity).setSharedBooleanData("setting_ask_auto_share", true);
				LogicMain.askAutoShare = true;
			} else {
				ShareDataUtils.make(LogicMain.currentActivity).setSharedBooleanData("setting_ask_auto_share", false);
				LogicMain.askAutoShare = false;
			}
			break;
		default:
			break;
		}
	}

}
