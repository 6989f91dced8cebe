/*
 * Runs a Sina Weibo OAuth authorization in a WebView. A worker thread asks SinaWeibo for a request
 * token tied to URL_ACTIVITY_CALLBACK and posts the mobile authorize URL to authHandler, which
 * loads it on the main thread. The provider's redirect to that callback is handled in onNewIntent,
 * which reads oauth_verifier from the URI and forwards it to LoginActivity. A token failure
 * returns straight to LoginActivity.
 */
package com.dorrarex.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorrarex.R;
import com.dorrarex.ui.BaseActivity;
import com.calrator.wader.struct.utils.ToastUtils;
import com.weibo.sina.RequestToken;
import com.weibo.sina.SinaWeibo;
import com.weibo.sina.SinaWeiboException;

public class SinaWeiboAuthActivity extends BaseActivity {

	private final String TAG = "SinaWeiboAuthActivity";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.webview_layout);
		
		sinaWeiboAuth();
	}
	
	@Override
	protected void initTitleViews() {
		super.initTitleViews();
		
		textTitle.setText(R.string.title_text_sina_auth);
	}

	@Override
	protected void initContentViews() {
		super.initContentViews();
		
		webView = (WebView) findViewById(R.id.webview);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
	}

	private void sinaWeiboAuth() {
		showLoadingBar();
		
		new Thread() {
			
			@Override
			public void run() {
				SinaWeibo mWeibo = SinaWeibo.getInstance();
				try {
					// Network call kept off the main thread; the callback URI given here is where
					// the verifier is expected to come back.
					RequestToken requestToken = mWeibo.generateRequestToken(SinaWeiboAuthActivity.this, URL_ACTIVITY_CALLBACK);
					Log.d("LoginActivity", "sina weibo requestToken obtained");
					
					// For token t the loaded URL is SinaWeibo.URL_AUTHORIZE followed by
					// ?display=mobile&oauth_token=t.
					String url = SinaWeibo.URL_AUTHORIZE + "?display=mobile&oauth_token=" + requestToken.getToken();
					authHandler.sendMessage(authHandler.obtainMessage(1, url));
				} catch (SinaWeiboException e) {
					Log.d(TAG, "sina auth exception: " + e);
					authHandler.sendEmptyMessage(2);
				}
			}
		
		}.start();
	}
	
	// 1: load authorize url, 2: request token failed
	private Handler authHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeLoadingBar();
			switch (msg.what) {
			case 1:
				String url = (String) msg.obj;
				webView.loadUrl(url);
				break;
			case 2:
				// No extras are attached, so LoginActivity gets no verifier on this path.
				startActivity(new Intent(SinaWeiboAuthActivity.this, LoginActivity.class));
				finish();
				break;
			default:
				break;
			}
		}
	
	};
	
	/**
	 * Scheme and host of the redirect that onNewIntent expects, carrying the oauth_verifier query
	 * parameter.
	 */
	private static final String URL_ACTIVITY_CALLBACK = "weiboandroidsdk://TimeLineActivity";
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		Log.d(TAG, "uri: " + uri);
		// A missing URI only shows a toast and keeps this screen open. A present URI forwards
		// oauth_verifier even when that parameter is absent, in which case getQueryParameter
		// returns null.
		if (uri == null) {
			ToastUtils.showToastShort(SinaWeiboAuthActivity.this, R.string.auth_fail);
		} else {
			String oauth_verifier = uri.getQueryParameter("oauth_verifier");
			Log.d(TAG, "oauth_verifier: " + oauth_verifier);
			Intent intent2 = new Intent(SinaWeiboAuthActivity.this, LoginActivity.class);
			intent2.putExtra("oauth_verifier", oauth_verifier);
        	startActivity(intent2);
        	finish();
		}
	}
	
}
