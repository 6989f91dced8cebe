/*
 * Posts a status to Sina Weibo or QQ Weibo. The Sina method builds its parameters on a new thread,
 * hands them to AsyncWeiboRunner with the caller's listener, and returns at once, so its outcome
 * reaches only that listener. The QQ method runs on the calling thread and returns the raw
 * response. It also reports the outcome through the handler: message 1 when the JSON "msg" field
 * equals "ok", ignoring case, and message 2 on an exception, any other msg, or a parse failure.
 */
package com.dorrarex.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.weibo.qq.QQWeibo;
import com.weibo.sina.AsyncWeiboRunner;
import com.weibo.sina.Parameters;
import com.weibo.sina.SinaWeibo;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboUtil {

	private static final String TAG = "WeiboUtil";

	public static void share2SinaWeibo(final String content,
			final String picPath, final Context context,
			final AsyncWeiboRunner.RequestListener requestListener) {
		// The request is built and started on a fresh thread, so the method returns before any of
		// it runs.
		new Thread() {
			public void run() {
				SinaWeibo weibo = SinaWeibo.getInstance();
				Parameters bundle = new Parameters();
				bundle.add("source", SinaWeibo.APP_KEY);
				bundle.add("pic", picPath);
				bundle.add("status", content);
				// The upload endpoint is appended to SinaWeibo.SERVER and sent as a POST.
				String url = SinaWeibo.SERVER + "statuses/upload.json";
				AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
				weiboRunner.request(context, url, bundle, "POST", requestListener);
			}
		}.start();
	}

	public static String share2QQWeibo(String accessToken,
			String accessTokenSecret, String picPath, String content,
			Handler handler) {
		String response = null;
		QQWeibo weibo = new QQWeibo();
		try {
			// A null picPath picks the text-only call; otherwise the single path is wrapped in a
			// one-element array.
			if (picPath == null) {
				response = weibo.add(accessToken, accessTokenSecret, "json",
						content, "127.0.0.1");
			}
			else {
				response = weibo.addWithPic(accessToken, accessTokenSecret,
						"json", content, "127.0.0.1", new String[] { picPath });
			}
		}
		catch (Exception e) {
			// The call threw before response was set, so null is returned after message 2 is sent.
			Log.d(TAG, "share2QQWeibo : send weibo fail " + e);
			handler.sendEmptyMessage(2);
			return response;
		}
		Log.d(TAG, "share2QQWeibo response : " + response);
		try {
			JSONObject json = new JSONObject(response);
			// getString throws JSONException when "msg" is missing, which lands in the catch below
			// and sends message 2.
			String successCode = json.getString("msg");
			if ("ok".equalsIgnoreCase(successCode)) {
				Log.d(TAG, "share2QQWeibo : success");
				handler.sendEmptyMessage(1);
			}
			else {
				Log.d(TAG, "share2QQWeibo : fail");
				handler.sendEmptyMessage(2);
			}
		}
		catch (JSONException e) {
			Log.d(TAG, "share2QQWeibo : josn parse error " + e);
			handler.sendEmptyMessage(2);
		}
		return response;
	}
}
