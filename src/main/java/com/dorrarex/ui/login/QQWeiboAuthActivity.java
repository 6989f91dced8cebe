/*
 * Runs a Tencent Weibo web authorization. A worker thread fetches a request token through QQWeibo
 * and posts the authorize URL to authHandler, which loads it in the WebView on the main thread.
 * When a page from the authorize host finishes loading, the client injects JavaScript that passes
 * the page body to the bridge registered as "Methods". getHTML then pulls out the six-digit
 * verifier and starts LoginActivity with the token, secret and verifier. Token failures and the
 * back action also return to LoginActivity, tagged with from=qq_auth.
 */
package com.dorrarex.ui.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrarex.R;
import com.dorrarex.ui.BaseActivity;
import com.calrator.wader.struct.utils.ToastUtils;
import com.weibo.qq.QQWeibo;
import com.weibo.qq.TextUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 腾讯微博Web授权
 * 
 */
public class QQWeiboAuthActivity extends BaseActivity {

	private static final String TAG = "QQWeiboAuthActivity";

	private static final String AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/authorize";

	private WebView webView;

	// URL of the finished authorization page whose body may be handed to getHTML
	private volatile String authPageUrl;

	/**
	 * Compares only scheme and host with those of AUTHORIZE_URL, so any path or query on that host
	 * qualifies; a null url gives false.
	 */
	private boolean isAuthorizePage(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String host = Uri.parse(AUTHORIZE_URL).getHost();
		return "https".equalsIgnoreCase(uri.getScheme()) && host.equalsIgnoreCase(uri.getHost());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.webview_layout);
		qqAuth();
	}

	@Override
	protected void initTitleViews() {
		super.initTitleViews();
		
		textTitle.setText(R.string.title_text_qq_auth);
	}

	@Override
	protected void initContentViews() {
		super.initContentViews();
		
		loadingBar.setVisibility(View.VISIBLE);
		webView = (WebView) findViewById(R.id.webview);
		WebViewClient webViewClient = new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Cleared on every navigation so that getHTML ignores a body posted by an earlier
				// page until onPageFinished sets this again for an authorize-host page.
				authPageUrl = null;
				Log.i(TAG, "WebView onPageStarted");
				showLoadingBar();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i(TAG, "WebView onPageFinished");
				closeLoadingBar();
				if (isAuthorizePage(url)) {
					authPageUrl = url;
					// Hand the page body to JavaScriptInterface.getHTML to look for the authorization code
					view.loadUrl("javascript:window.Methods.getHTML('<head>'+document.getElementsByTagName('body')[0].innerHTML+'</head>');"); 
				}
			}

		};

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		
		// The name "Methods" must match window.Methods in the script injected by onPageFinished,
		// or the page body never reaches getHTML.
		webView.addJavascriptInterface(new JavaScriptInterface(), "Methods");
		
		webView.setWebViewClient(webViewClient);
	}

	/**
	 * Written by the qqAuth worker thread and read later by getHTML when it builds the result
	 * intent.
	 */
	private String qqOauthToken;

	private String qqOauthTokenSecret;

	private void qqAuth() {
		showLoadingBar();
		
		new Thread() {
			
			@Override
			public void run() {
				String baseUrl = AUTHORIZE_URL;
				QQWeibo qqWeibo = new QQWeibo();
				Map<String, String> map = null;
				try {
					// Network work runs off the main thread; any exception ends this attempt with
					// message 2, which returns to LoginActivity.
					map = qqWeibo.getRequestToken();
					
				} catch (Exception e) {
					Log.d(TAG, "qq auth exception: " + e);
					authHandler.sendEmptyMessage(2);
					return;
				}
				
				qqOauthToken = map.get("oauth_token");
				qqOauthTokenSecret = map.get("oauth_token_secret");
				// An empty token posts message 3, whose handler calls qqAuth again, so requests
				// repeat until a token arrives or an exception occurs.
				if (TextUtil.isEmpty(qqOauthToken)) {
					Log.d(TAG, "qqOauthToken is null,now qqAuth again.");
					authHandler.sendEmptyMessage(3);
				} else {
					// For token abc the loaded URL becomes AUTHORIZE_URL followed by
					// ?oauth_token=abc.
					String param = "oauth_token" + "=" + qqOauthToken;
					String url = baseUrl + "?" + param;
					authHandler.sendMessage(authHandler.obtainMessage(1, url));
				}
			}
		
		}.start();
	}
	
	
	
	// 1: load authorize url, 2: request token failed, 3: retry authorization
	private Handler authHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message hides the loading bar first, including case 3, whose qqAuth call shows
			// it again.
			closeLoadingBar();
			switch (msg.what) {
			case 1:
				String url = (String) msg.obj;
				webView.loadUrl(url);
				break;
			case 2:
				ToastUtils.showToastShort(QQWeiboAuthActivity.this, R.string.net_error);
				Intent intent = new Intent(QQWeiboAuthActivity.this, LoginActivity.class);
				intent.putExtra("from", "qq_auth");
				startActivity(intent);
				finish();
				break;
			case 3:
				qqAuth();
				break;
			default:
				break;
			}
		}
	
	};
	
	// Extracts the six-digit code following the "授权码：" label, or "" if absent
	public String getVerifier(String str) {  
        String verifier = "";  
        // For a body containing 授权码：123456 the match is that whole text, and substring(4) drops
        // the four label characters, leaving 123456; only the first match is used.
        String reg = "授权码："+"[0-9]{6}";  
        Pattern p = Pattern.compile(reg);  
        Matcher m = p.matcher(str);  
        boolean result = m.find();  
        if(result) {  
        	verifier = m.group(0).substring(4);
        }  
        
        return verifier;
    }  
	
	class JavaScriptInterface {

        @JavascriptInterface
        public void getHTML(String html) {
        	// Called from the WebView's JavaScript bridge; bodies that arrive while no authorize
        	// page is current are dropped.
        	if (authPageUrl == null || html == null) {
        		return;
        	}
        	String verifier = getVerifier(html);
    		Log.d(TAG, "verifier: " + verifier);
    		// An empty result leaves the page open so the user can keep going, while a found code
    		// hands the token, secret and verifier to LoginActivity and closes this screen.
    		if (!TextUtil.isEmpty(verifier)) {
    			Intent intent = new Intent(QQWeiboAuthActivity.this, LoginActivity.class);
    			intent.putExtra("from", "qq_auth");
        		intent.putExtra("resultCode", RESULT_OK);
        		intent.putExtra("qqOauthToken", qqOauthToken);
        		intent.putExtra("qqOauthTokenSecret", qqOauthTokenSecret);
        		intent.putExtra("verifier", verifier);
            	startActivity(intent);
            	finish();
    		}
        }
 
    }

	/**
	 * Back returns to LoginActivity with from=qq_auth but without resultCode, unlike the success
	 * path.
	 */
	@Override
	protected void doBackAction() {
		Intent intent = new Intent(QQWeiboAuthActivity.this, LoginActivity.class);
		intent.putExtra("from", "qq_auth");
		startActivity(intent);
		finish();
	}

}
