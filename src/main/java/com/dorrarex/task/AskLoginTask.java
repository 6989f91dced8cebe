/*
 * Logs a user in by sending signed, URL-encoded form parameters over GET or POST and reporting the
 * outcome to a Handler. The constructor builds the parameter string and its MD5 signature once.
 * runTask later checks connectivity, sends the request and parses the JSON reply into a
 * SourceUser. Every outcome ends as a handler message, each with its own code: REQUEST_SUCCESS
 * with the user, REQUEST_FAIL with a ResultJson, or JSON_PARSE_ERROR or NETWORK_ERROR with no
 * payload.
 */
package com.dorrarex.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorrarex.LogicMain;
import com.dorrarex.bean.ResultJson;
import com.dorrarex.bean.SourceUser;
import com.calrator.util.MD5Util;
import com.calrator.wader.struct.diyclasses.FusionCode;
import com.calrator.wader.struct.diyclasses.NetInfoParams;
import com.calrator.wader.struct.threadpool.TaskObject;
import com.calrator.wader.struct.utils.JsonParserUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 提问登陆请求
 */
public class AskLoginTask extends TaskObject {
	private final String TAG = "AskLoginTask";

	private String url = "https://s.120ask.com/";
	private String params;
	private String requestType;
	private Handler handler;
	private Context context;
	private SourceUser askUser;
	/**
	 * Unix time in whole seconds, which the signature reads, so it must be set before sign runs.
	 */
	private String currentTime;

	public AskLoginTask(String requestType, String username, String password, Handler handler, Context context) {

		this.requestType = requestType;
		this.handler = handler;
		this.context = context;
		// Assigned before params is built because sign, called inside that builder, reads
		// currentTime. Both params and its signature are fixed here and are not rebuilt in
		// runTask.
		currentTime = Long.toString(System.currentTimeMillis() / 1000);
		// The signature is computed over the raw username and password, while the query carries
		// their URL-encoded forms.
		params = new StringBuilder().append("api_uid=YOUR_API_UID").append("&from=hslj").append("&method=ask.user.login").append("&time=").append(currentTime)
				.append("&sign=").append(sign(username, password)).append("&username=").append(encode(username)).append("&password=").append(encode(password))
				.toString();
		Log.d(TAG, "url: " + url);
	}

	@Override
	public void cancelTask() {
	}

	@Override
	public void runTask() throws InterruptedException {
		currentTime = Long.toString(System.currentTimeMillis() / 1000);

		Log.d(TAG, "runTask");
		// This exception is thrown outside the try below, so it reaches the caller instead of
		// being turned into a message.
		if (handler == null) {
			throw new NullPointerException("You must regist a handler for request before it getting data!");
		}

		NetInfoParams netInfoParams = NetInfoParams.getInstance(LogicMain.currentActivity);
		// The network is used only when the device reports it is both connected and available;
		// otherwise the handler gets an empty NETWORK_ERROR.
		if (netInfoParams.isConnected() && netInfoParams.isAvailable()) {
			HttpClient httpClient = getHttpClient(context);
			try {
				HttpUriRequest httpUriRequest = null;
				Log.d(TAG, "url: " + url);
				if (requestType.equals("GET")) {
					url = url + "?" + params;
					HttpGet httpGet = new HttpGet(url);

					httpUriRequest = httpGet;
				} else if (requestType.equals("POST")) {
					Log.d(TAG, "requestType: POST");
					Log.d(TAG, "url: " + url);
					HttpPost httpPost = new HttpPost(url);

					ByteArrayOutputStream outputStream = new ByteArrayOutputStream(50 * 1024);

					httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

					byte[] bytes = params.getBytes("UTF-8");

					outputStream.write(bytes);

					bytes = outputStream.toByteArray();

					outputStream.close();

					ByteArrayEntity entity = new ByteArrayEntity(bytes);

					httpPost.setEntity(entity);

					httpUriRequest = httpPost;
				}

				HttpResponse httpResponse = httpClient.execute(httpUriRequest);

				StatusLine statusLine = httpResponse.getStatusLine();

				int statusCode = statusLine.getStatusCode();

				Log.d(TAG, "statusCode: " + statusCode);

				// Any status other than 200 reports REQUEST_FAIL, with the numeric status as the
				// code; for example, a 404 gives code "404".
				if (statusCode != HttpStatus.SC_OK) {
					ResultJson res = new ResultJson();
					res.setCode(String.valueOf(statusCode));
					res.setData("登录失败");
					handler.sendMessage(handler.obtainMessage(FusionCode.REQUEST_FAIL, res));
					return;
				}

				InputStream inputStream = httpResponse.getEntity().getContent();

				try {
					String jsonStr = JsonParserUtil.parseStreamToString(inputStream);

					Log.d(TAG, "jsonStr: " + jsonStr);
					JSONObject root = new JSONObject(jsonStr);

					Log.d(TAG, "result: " + root.optString("result"));
					// If result is success but data is missing, parserUser hits a null JSONObject,
					// and the inner catch turns that into JSON_PARSE_ERROR.
					if (root.optString("result").equals("success")) {
						JSONObject data = root.optJSONObject("data");
						Log.d(TAG, "userInfo: " + data);
						askUser = new SourceUser();
						parserUser(askUser, data);

						Message message = handler.obtainMessage(FusionCode.REQUEST_SUCCESS, askUser);

						if (message != null) {
							handler.sendMessage(message);
						}

						return;
					} else {
						ResultJson res = new ResultJson();
						res.setCode("300");
						res.setMsg("用户名或密码错误");
						res.setData("用户名或密码错误");

						handler.sendMessage(handler.obtainMessage(FusionCode.REQUEST_FAIL, res));
					}
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(FusionCode.JSON_PARSE_ERROR, null));
					Log.d(TAG, "json parse exception: \n" + e);
				}

			} catch (NullPointerException e) {
				Log.d(TAG, "param NullPointerException: " + e);
			} catch (IllegalArgumentException e) {
				Log.d(TAG, "IllegalArgumentException :\n" + e);

				ResultJson res = new ResultJson();
				res.setCode("300");
				res.setMsg("用户名或密码错误");
				res.setData("用户名或密码错误");

				handler.sendMessage(handler.obtainMessage(FusionCode.REQUEST_FAIL, res));
			} catch (Exception e) {
				handler.sendMessage(handler.obtainMessage(FusionCode.NETWORK_ERROR, null));
				Log.d(TAG, "exception :\n" + e);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		} else {
			handler.sendEmptyMessage(FusionCode.NETWORK_ERROR);
		}
	}

	@Override
	public void taskResponse(int status) {

	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the checked exception is only
	 * rewrapped as an unchecked one.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The key=value pairs are joined with no separators, in ascending key order, and end with a
	 * fixed constant; the lowercase parameter string is then hashed with MD5. The values are the
	 * unencoded credentials and the constructor's currentTime.
	 */
	private String sign(String username, String password) {
		StringBuilder sb = new StringBuilder();
		sb.append("api_uid=YOUR_API_UID").append("from=hslj").append("method=ask.user.login").append("password=").append(password).append("time=")
				.append(currentTime).append("username=").append(username).append("YOUR_APP_SECRET").toString();

		String sign = MD5Util.parseToMD5(sb.toString());
		return sign;
	}

	private void parserUser(SourceUser user, JSONObject jb) {
		// opt plus String.valueOf accepts a numeric or string ask_id; a missing key becomes the
		// text "null".
		user.setId(String.valueOf(jb.opt("ask_id")));
		user.setNickname(jb.optString("username"));
		String sex = jb.optString("sex");
		// The codes "1" and "2" map to the male and female labels, and anything else, including a
		// missing value, maps to the unknown label.
		if (sex.equals("1")) {
			sex = "男";
		} else if (sex.equals("2")) {
			sex = "女";
		} else {
			sex = "未知";
		}
		// The username fills both the nickname and the real name.
		user.setRealName(jb.optString("username"));
		user.setSex(sex);
	}
}
