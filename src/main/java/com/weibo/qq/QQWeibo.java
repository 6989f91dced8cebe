package com.weibo.qq;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QQWeibo {

	private static final String TAG = "QQWeibo";
	String tokenSecret = null;
	String url = "";
	String httpMethod = "";
	String oauthToken = "";
	String params = "";
	private String response = null;
	/**
	 * Values for Message.what that getUserMessage posts to the caller's handler.
	 */
	public static final int HTTP_REQUEST_FAIL = 444444;
	public static final int HTTP_REQUEST_SUCCESS = 666666;

	public QQWeibo() {

	}

	/**
	 * Signs a GET to request_token with no token or secret, and parses the form-encoded reply into
	 * a key/value map.
	 */
	public Map<String, String> getRequestToken() throws Exception {

		url = "https://open.t.qq.com/cgi-bin/request_token";
		httpMethod = "GET";
		params = OAuth.getPostParams(url, httpMethod, "null", null, null, null);
		SyncHttp http = new SyncHttp();
		response = http.httpGet(url, params);
		return TextUtil.splitResponse(response);
	}

	/**
	 * Fetches a request token and sends it as the query, and only logs the reply.
	 */
	public void getAuthorizeToken() throws Exception {
		oauthToken = getRequestToken().get("oauth_token");
		url = "https://open.t.qq.com/cgi-bin/authorize";
		httpMethod = "GET";
		params = "oauth_token=" + oauthToken;

		SyncHttp http = new SyncHttp();
		response = http.httpGet(url, params);
		Log.d(TAG, "response: " + response);
	}

	/**
	 * Exchanges a token, secret and verifier for an access token. The reply is parsed into a map.
	 */
	public Map<String, String> getAccessToken(String tokenSecret, String oauthToken,
			String verifier) throws Exception {
		url = "https://open.t.qq.com/cgi-bin/access_token";
		httpMethod = "GET";

		params = OAuth.getPostParams(url, httpMethod, null, tokenSecret,
				oauthToken, verifier);
		SyncHttp client = new SyncHttp();
		response = client.httpGet(url, params);
		Log.i(TAG, "Access Token Response:" + response);
		return TextUtil.splitResponse(response);
	}

	/**
	 * Signing happens on the calling thread and the GET runs on a new thread. The handler receives
	 * HTTP_REQUEST_SUCCESS with the body as obj, or HTTP_REQUEST_FAIL when signing fails, on a null
	 * body or an exception.
	 */
	public void getUserMessage(final String oauthToken,
			final String tokenSecret, final String format,
			final Handler handler) {
		url = "https://open.t.qq.com/api/user/info";
		httpMethod = "GET";
		try {
			params = OAuth.getPostParams(url, httpMethod, null, tokenSecret,
					oauthToken, null);
		} catch (Exception e1) {
			e1.printStackTrace();
			handler.sendMessage(handler.obtainMessage(HTTP_REQUEST_FAIL));
			return;
		}
		// the thread reads its own copies, so later calls on this instance cannot change them
		final String requestUrl = url;
		final String requestParams = params;
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					SyncHttp client = new SyncHttp();
					response = client.httpGet(requestUrl, requestParams);
					if (response != null) {
						handler.sendMessage(handler.obtainMessage(
								HTTP_REQUEST_SUCCESS, response));
					} else {
						handler.sendMessage(handler
								.obtainMessage(HTTP_REQUEST_FAIL));
					}
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(HTTP_REQUEST_FAIL));
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Passes empty strings for jing and wei.
	 */
	public String add(String tokenString, String tokenSecret, String format,
			String content, String clientip) throws Exception {

		return add(tokenString, tokenSecret, format, content, clientip, "", "");

	}

	/**
	 * Signs and POSTs to t/add, returning the raw response body.
	 */
	public String add(String oauthToken, String oauthTokenSecret,
			String format, String content, String clientip, String jing,
			String wei) throws Exception {

		url = "https://open.t.qq.com/api/t/add";
		httpMethod = "POST";
		params = OAuth.getPostParams(url, httpMethod, oauthToken,
				oauthTokenSecret, content, format, clientip, jing, wei);
		SyncHttp http = new SyncHttp();
		response = http.httpPost(url, params);
		return response;

	}

	public String addWithPic(String accessToken, String accessTokenSecret,
			String format, String content, String clientip, String[] picsPath)
			throws Exception {

		return addWithPic(accessToken, accessTokenSecret, format, content,
				clientip, "", "", picsPath);

	}

	public String addWithPic(String accessToken, String accessTokenSecret,
			String format, String content, String clientip, String jing,
			String wei, String[] picsPath) throws Exception {

		// Only paths whose files exist are attached, each under the "pic" field. If none exist, a
		// text-only post follows with the same clientip, jing and wei.
		if (picsPath != null && picsPath.length > 0) {
			List<Parameter> pics = new ArrayList<Parameter>();
			for (String picPath : picsPath) {
				File file = new File(picPath);
				if (file.exists()) {
					pics.add(new Parameter("pic", picPath));
				}
			}
			if (pics.size() > 0) {

				url = "https://open.t.qq.com/api/t/add_pic";
				httpMethod = "POST";
				params = OAuth.getPostParams(url, httpMethod, accessToken,
						accessTokenSecret, content, format, clientip, jing,
						wei);
				SyncHttp http = new SyncHttp();
				response = http.postWithFile(url, params, pics);
				return response;
			}
		}
		// No existing picture files: post text only
		return add(accessToken, accessTokenSecret, format, content, clientip, jing, wei);
	}

}
