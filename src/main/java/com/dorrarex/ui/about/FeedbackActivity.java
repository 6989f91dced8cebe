/*
 * Collects a contact address and a feedback message, checks both, and posts them to a feedback web
 * service. The title bar's right button triggers doRightButtonAction, which validates the inputs
 * and calls sendMsg. sendMsg shows the loading bar and sends a Request whose parsed ResultJson
 * comes back through the inherited handler to handleJsonData. A success reply clears both fields.
 */
package com.dorrarex.ui.about;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dorrarex.R;
import com.dorrarex.bean.ResultJson;
import com.dorrarex.ui.BaseActivity;
import com.dorrarex.utils.PatternUtil;
import com.dorrarex.utils.StringUtil;
import com.calrator.wader.struct.diyclasses.RequestParams;
import com.calrator.wader.struct.threadpool.request.Request;
import com.calrator.wader.struct.utils.ToastUtils;

public class FeedbackActivity extends BaseActivity{

	private Request request;
	
	private EditText email;
	
	private EditText text;
	
	private ResultJson resultJson;
	
	/**
	 * Cap on the message length, used both by the input filter and by the warning toast.
	 */
	private final int TEXT_MAX_LENGTH = 140;
	
	@Override
    protected void handleJsonData(Object object) {
        super.handleJsonData(object);
        if (object != null) {
        	resultJson = (ResultJson) object;
        	// Success is the exact string "200". Any other code, or a null reply, shows the
        	// failure toast and keeps the typed text so it can be sent again.
        	if (resultJson.getCode().equals("200")) {
        		email.setText("");
        		text.setText("");
        		ToastUtils.showToastShort(this, R.string.feedback_send_success);
        	} else {
        		ToastUtils.showToastShort(this, R.string.feedback_send_fail);
        	}
        
        } else {
        	ToastUtils.showToastShort(this, R.string.feedback_send_fail);
        }
    }
	
	private void sendMsg(String email,String text){
		showLoadingBar();
	    RequestParams params = new RequestParams();
	    params.add("email", email);
	    params.add("text",text);
	    request =
                new Request("http://api.example/hslj/other/feedback", handler);
	    request.setParams(params);
	    request.setBean(ResultJson.class);
	    request.sendRequest(this);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentViewRes(R.layout.feedback_layout);
    }
    
    @Override
    protected void initTitleViews() {
    	super.initTitleViews();
    	textTitle.setText(R.string.title_text_feedback);
    	ibtnRight.setVisibility(View.VISIBLE);
    	ibtnRight.setBackgroundResource(R.drawable.title_ibtn_submit);
    }
    
    @Override
    protected void initContentViews() {
    	super.initContentViews();
    	email = (EditText) findViewById(R.id.feedback_contact_information_text);
    	text  = (EditText) findViewById(R.id.feedback_content_text);
    	// The length filter stops input at 140 characters, so the text can never grow past the
    	// cap.
    	text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TEXT_MAX_LENGTH)});
    	text.addTextChangedListener(new TextWatcher() {
    		
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String mText = text.getText().toString().trim();
                
                // The length is checked on the trimmed text, so the warning appears once the
                // visible content reaches 140 characters. For example, 139 letters plus a trailing
                // space trims to 139 and shows no toast.
                if (mText.length() >= TEXT_MAX_LENGTH) {
                    ToastUtils.showToastShort(FeedbackActivity.this, R.string.beyond_limit_max_text_num);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    
    protected void doLeftButtonAction() {
		super.doLeftButtonAction();
		finish();
	};
    
    /**
     * 发送
     */
    @Override
    protected void doRightButtonAction() {
    	super.doRightButtonAction();
    	String emailAddress = email.getText().toString().trim();
		// Trimmed, so a message made only of spaces or line breaks counts as empty below.
		String content = StringUtil.filterEnter2Blank(text.getText().toString()).trim();
	    
	    if (TextUtils.isEmpty(emailAddress)) {
	    	ToastUtils.showToastShort(this, R.string.feedback_email_null);
	    	return;
	    } else if (!PatternUtil.patternEmail(emailAddress)
	    		&& !PatternUtil.patternPhoneNumber(emailAddress)
	    		|| emailAddress.length() > 40) {
	    	ToastUtils.showToastShort(this, R.string.email_or_phone_erro);
	    	return;
	    }
	    
	    // The message is only checked after the contact passes, so the user sees one error at a
	    // time.
	    if (TextUtils.isEmpty(content)) {
	    	ToastUtils.showToastShort(this, R.string.feedback_content_null);
			return;
	    }
	    
	    sendMsg(emailAddress,content);
    }

}
