/*
 * Signs a user in by one of three routes and turns each into the same server lookup. The
 * own-account route sends the typed credentials through AskLoginRequest and receives a SourceUser
 * in handleJsonData. The QQ and Sina routes start an authorisation activity, come back through
 * onNewIntent with OAuth data, exchange it for access tokens, then fetch and parse the service
 * profile into a SourceUser. Every route then calls getUserInfo; its UserReusltJson reply sets the
 * LogicMain login state, stores credentials with ShareDataUtils and finishes the activity.
 */
package com.dorrarex.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.dorrarex.LogicMain;
import com.dorrarex.R;
import com.dorrarex.bean.SourceUser;
import com.dorrarex.bean.User;
import com.dorrarex.bean.UserReusltJson;
import com.dorrarex.request.AskLoginRequest;
import com.dorrarex.ui.BaseActivity;
import com.dorrarex.utils.SameTime;
import com.dorrarex.utils.TimeUtil;
import com.calrator.wader.struct.diyclasses.RequestParams;
import com.calrator.wader.struct.threadpool.request.Request;
import com.calrator.wader.struct.utils.ShareDataUtils;
import com.calrator.wader.struct.utils.ToastUtils;
import com.weibo.qq.QQWeibo;
import com.weibo.sina.AsyncWeiboRunner;
import com.weibo.sina.Parameters;
import com.weibo.sina.SinaWeibo;
import com.weibo.sina.SinaWeiboException;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
		AsyncWeiboRunner.RequestListener {

	private final String TAG = "LoginActivity";

	private EditText etUsername, etPassword;

	private SinaWeibo mWeibo;

	/**
	 * State carried across the asynchronous steps: userFrom decides in handleGetUserInfoJson which
	 * values are saved, and the tokens set in onNewIntent are what saveUserInfo stores.
	 */
	private String userFrom, userName, passWord, accessToken, accessTokenSecret;

	private Request request;
	private UserReusltJson userJson;

	@Override
	protected void handleJsonData(Object object) {
		super.handleJsonData(object);

		if (object != null) {
			if (object instanceof UserReusltJson) {
				handleGetUserInfoJson(object);
			} else if(object instanceof SourceUser){
				
				SourceUser sUser = (SourceUser) object;
				
				Log.d(TAG, "ask userinfo: \n");
				Log.d(TAG, "Id: " + sUser.getId());
				Log.d(TAG, "Nickname: " + sUser.getNickname());
				Log.d(TAG, "RealName: " + sUser.getRealName());
				Log.d(TAG, "Sex: " + sUser.getSex());
				
				userFrom = "ask";
				sUser.setType(userFrom);
				getUserInfo(sUser);
			}

		} else {
			ToastUtils.showToastShort(this, R.string.net_error);
		}
	}

	/**
	 * Completes login only when the reply carries data. hasLogin and signed are cleared before the
	 * new user is installed, so no flag from a previous user survives. sdate is treated as seconds
	 * and scaled to milliseconds (60 becomes 60000) before compareWithCurrent decides whether the
	 * user already signed today. userFrom must be non-null by this point, because equalsIgnoreCase
	 * is called on it.
	 */
	private void handleGetUserInfoJson(Object object) {

		userJson = (UserReusltJson) object;

		if (userJson.getData() != null) {
			Log.d(TAG, "userinfo getted success");
			LogicMain.hasLogin = false;
			LogicMain.signed = false;
			LogicMain.user = userJson.getData();

			SameTime st = TimeUtil.compareWithCurrent(Long
					.valueOf(LogicMain.user.getSdate()) * 1000);
			if (st.isSameDay()) {
				Log.d(TAG, "you have signed today");
				LogicMain.signed = true;
			}
			LogicMain.hasLogin = true;
			ToastUtils.showToastShort(this, R.string.login_success);
			// 存储
			if (userFrom.equalsIgnoreCase("ask")) {

				ShareDataUtils.make(this).setSharedStringData("username", userName);
				// the password is not kept on the device: the next login asks for it again
				ShareDataUtils.make(this).setSharedStringData("password", "");
				ShareDataUtils.make(this).setSharedStringData("user_from", userFrom);
			} else {
				// QQ and Sina logins store the route, both tokens and the user serialized as JSON.
				saveUserInfo(userFrom, accessToken, accessTokenSecret,
						LogicMain.user);
			}

			LogicMain.userFrom = userFrom;
			// LogicMain.userFrom is set before finishing, and initContentViews reads it to
			// pre-fill the form only after an own-account login.
			finish();
		} else {
			ToastUtils.showToastShort(this, R.string.net_error);
		}

	}

	private void saveUserInfo(String from, String accessToken,
			String accessTokenSecret, User user) {

		ShareDataUtils.make(this).setSharedStringData("user_from", from);
		ShareDataUtils.make(this).setSharedStringData("user_access_token", accessToken);
		ShareDataUtils.make(this).setSharedStringData("user_access_token_secret", accessTokenSecret);
		ShareDataUtils.make(this).setSharedStringData("user_json", user.toJsonString());
	}

	/**
	 * Posts the source profile to the server and asks for the reply as a UserReusltJson, which
	 * handleJsonData passes to handleGetUserInfoJson. The username parameter carries the nickname
	 * and the nickname parameter carries the real name; for QQ and Sina both hold the same
	 * nickname.
	 */
	private void getUserInfo(SourceUser user) {
		showLoadingBar();
		
		RequestParams params = new RequestParams();
		params.add("id", user.getId());
		params.add("type", user.getType());
		params.add("username", user.getNickname());
		params.add("nickname", user.getRealName());
		params.add("sex", user.getSex());

		request = new Request("http://mapi.example/hslj/user/get", handler);
		request.setParams(params);
		request.setBean(UserReusltJson.class);
		request.sendRequest(this);
	}

	private void askLogin(String userName, String password) {
		showLoadingBar();
		AskLoginRequest askLoginRequest = new AskLoginRequest(
				"GET", handler,
				userName, password);
		askLoginRequest.sendRequest(this);
	}

	/**
	 * Requests the Sina profile for the token's user id; AsyncWeiboRunner reports back through
	 * this activity's onComplete, onIOException or onError.
	 */
	private void sinaLogin(String userId) {
		Log.d(TAG, "userId: " + userId);
		SinaWeibo weibo = SinaWeibo.getInstance();
		showLoadingBar();
		Parameters bundle = new Parameters();
		bundle.add("source", SinaWeibo.APP_KEY);
		bundle.add("user_id", userId);

		String url = SinaWeibo.SERVER + "users/show.json";

		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		weiboRunner.request(this, url, bundle, "GET", this);
	}

	private void qqLogin() {

		// Reads the tokens that onNewIntent has just saved, so that save must happen before this
		// call.
		String accessToken = ShareDataUtils.make(this).getSharedStringData("user_access_token");
		String accessTokenSecret = ShareDataUtils.make(this).getSharedStringData("user_access_token_secret");

		QQWeibo qqWeibo = new QQWeibo();
		showLoadingBar();
		qqWeibo.getUserMessage(accessToken, accessTokenSecret, "json", qqHandler);

	}

	/**
	 * Handlers created here bind to the thread that constructs the activity, so profile parsing
	 * and the follow-up request run on that thread. The loading bar is closed on every message,
	 * whatever the outcome.
	 */
	private Handler qqHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			closeLoadingBar();
			switch (msg.what) {
			// QQ user info received
			case QQWeibo.HTTP_REQUEST_SUCCESS:

				Log.d(TAG, "msg Object: " + msg.obj.toString());
				SourceUser sUser = parseQQUserInfo(msg.obj.toString());
				if (sUser != null) {

					userFrom = "qq";
					sUser.setType(userFrom);
					getUserInfo(sUser);
				} else {
					Log.d(TAG, "qq sourceuser is null");
					ToastUtils.showToastShort(LoginActivity.this, R.string.net_error);
				}
				break;
			// QQ user info request failed
			case QQWeibo.HTTP_REQUEST_FAIL:
				ToastUtils.showToastShort(LoginActivity.this, R.string.net_error);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives message 1 with the Sina response text, or message 2 for any failure, as posted by
	 * the listener callbacks below.
	 */
	private Handler sinaHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			closeLoadingBar();
			switch (msg.what) {
			case 1:
				Log.d(TAG, "msg Object: " + msg.obj.toString());

				SourceUser sUser = parseSinaUserInfo(msg.obj.toString());
				if (sUser != null) {

					userFrom = "sina";
					sUser.setType(userFrom);
					getUserInfo(sUser);
				} else {
					Log.d(TAG, "sina sourceuser is null");
					ToastUtils.showToastShort(LoginActivity.this, R.string.net_error);
				}

				break;
			case 2:
				ToastUtils.showToastShort(LoginActivity.this, R.string.net_error);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onComplete(String response) {
		// Callbacks forward to sinaHandler instead of touching views directly; IO and API errors
		// both become message 2 with no payload.
		sinaHandler.sendMessage(sinaHandler.obtainMessage(1, response));
	}

	@Override
	public void onIOException(IOException e) {
		sinaHandler.sendMessage(sinaHandler.obtainMessage(2, null));
	}

	@Override
	public void onError(SinaWeiboException e) {
		sinaHandler.sendMessage(sinaHandler.obtainMessage(2, null));
	}

	/**
	 * Builds a SourceUser from Sina's user JSON, taking the id from the current access token
	 * rather than the response. optString yields an empty string for a missing key, so an absent
	 * gender maps to the unknown label. Any exception leaves the result null, which the handler
	 * reports as a network error.
	 */
	private SourceUser parseSinaUserInfo(String json) {
		Log.d(TAG, "sina userinfo json: \n" + json);
		SourceUser sUser = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			String nickName = jsonObject.optString("screen_name");
			String sex = jsonObject.optString("gender");
			if ("m".equals(sex)) {
				sex = "男";
			} else if ("f".equals(sex)) {
				sex = "女";
			} else {
				sex = "未知";
			}
			sUser = new SourceUser();
			sUser.setId(SinaWeibo.getInstance().getAccessToken().getUserId());
			sUser.setNickname(nickName);
			sUser.setRealName(nickName);
			sUser.setSex(sex);
			Log.d(TAG, "sUser: " + sUser);

		} catch (Exception e) {
			Log.d(TAG, "sina userinfo get exception" + e);
		}
		return sUser;
	}

	/**
	 * Accepts the QQ reply only when msg equals ok, ignoring case. id, nick and sex are read from
	 * data with getString, so a missing key throws, is caught and yields null. Sex code 1 maps to
	 * the male label, 2 to female, and anything else to unknown.
	 */
	private SourceUser parseQQUserInfo(String json) {
		Log.d(TAG, "sina userinfo json: \n" + json);
		SourceUser sUser = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			String successCode = jsonObject.getString("msg");
			if ("ok".equalsIgnoreCase(successCode)) {
				Log.d(TAG, "qq userinfo getted success");
				JSONObject object = (JSONObject) jsonObject.get("data");
				String id = object.getString("openid");
				String nickname = object.getString("nick");
				String sex = object.getString("sex");
				if ("1".equals(sex)) {
					sex = "男";
				} else if ("2".equals(sex)) {
					sex = "女";
				} else {
					sex = "未知";
				}

				sUser = new SourceUser();
				sUser.setId(id);
				sUser.setNickname(nickname);
				sUser.setRealName(nickname);
				sUser.setSex(sex);
				Log.d(TAG, "sUser: " + sUser);
			} else {
				Log.d(TAG, "qq userinfo getted fail");
				sUser = null;
			}

		} catch (Exception e) {
			Log.d(TAG, "qq userinfo parse exception:\n" + e);
		}
		return sUser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewRes(R.layout.login_layout);

	}

	@Override
	protected void initContentViews() {
		super.initContentViews();

		findViewById(R.id.login_ibtn_ask_login).setOnClickListener(this);
		findViewById(R.id.login_ibtn_qq_login).setOnClickListener(this);
		findViewById(R.id.login_ibtn_sina_login).setOnClickListener(this);
		
		etUsername = (EditText) findViewById(R.id.login_username);
		etPassword = (EditText) findViewById(R.id.login_password);
		// Pre-fills the form only after an own-account login; LogicMain.userFrom must be non-null
		// here.
		if (LogicMain.userFrom.equalsIgnoreCase("ask")) {

			etUsername.setText(LogicMain.ywbdUserName);
			etPassword.setText(LogicMain.ywbdPassWord);
		}
	}
	
	@Override
	protected void initTitleViews() {
		super.initTitleViews();
		
		//设置标题
		textTitle.setText(R.string.title_text_login);
	}

	@Override
	protected void doOnClickAction(View v) {
		super.doOnClickAction(v);

		switch (v.getId()) {
		case R.id.login_ibtn_ask_login:

			userFrom = "ask";
			// Spaces are removed everywhere, not only at the ends, so " a b " becomes "ab". The
			// username is checked before the password, so only one hint is shown.
			userName = etUsername.getText().toString().trim().replace(" ", "");
			passWord = etPassword.getText().toString().trim().replace(" ", "");
			if (TextUtils.isEmpty(userName)) {
				ToastUtils.showToastShort(this, R.string.input_username);
			} else if (TextUtils.isEmpty(passWord)) {
				ToastUtils.showToastShort(this, R.string.input_password);
			} else {
				askLogin(userName, passWord);
			}

			break;
		case R.id.login_ibtn_qq_login:
			// Only the route is recorded here; the auth activity's result arrives later through
			// onNewIntent.
			userFrom = "qq";
			Intent intentQQ = new Intent(this, QQWeiboAuthActivity.class);
			startActivity(intentQQ);

			break;
		case R.id.login_ibtn_sina_login:
			userFrom = "sina";
			Intent intentSina = new Intent(this, SinaWeiboAuthActivity.class);
			startActivity(intentSina);

			break;

		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An extra named from equal to qq_auth selects the QQ branch; any other intent is treated
		// as the Sina callback and must carry oauth_verifier.
		String from = intent.getStringExtra("from");
		if (from != null && from.equals("qq_auth")) {
			// resultCode defaults to 0 when absent, which differs from RESULT_OK, so a missing
			// code counts as failure.
			if (intent.getIntExtra("resultCode", 0) == RESULT_OK) {

				String verifier = intent.getStringExtra("verifier");
				String qqOauthToken = intent.getStringExtra("qqOauthToken");
				String qqOauthTokenSecret = intent.getStringExtra("qqOauthTokenSecret");

				Map<String, String> map;
				QQWeibo weibo = new QQWeibo();
				try {
					map = weibo.getAccessToken(qqOauthTokenSecret, qqOauthToken, verifier);
				} catch (Exception e) {
					Log.d(TAG, "exception: " + e);
					ToastUtils.showToastShort(LoginActivity.this, R.string.net_error);
					return;
				}

				accessToken = map.get("oauth_token");
				accessTokenSecret = map.get("oauth_token_secret");

				// Tokens are saved and the QQ profile fetched only when both are non-empty;
				// otherwise the method returns without further action.
				if (accessToken != null && !accessToken.equals("")
						&& accessTokenSecret != null
						&& !accessTokenSecret.equals("")) {

					ShareDataUtils.make(this).setSharedStringData("user_access_token", accessToken);
					ShareDataUtils.make(this).setSharedStringData("user_access_token_secret", accessTokenSecret);

					Log.d(TAG, "start qq login");
					qqLogin();
				}
			}
		} else {
			String oauth_verifier = intent.getStringExtra("oauth_verifier");
			Log.d(TAG, "oauth_verifier: " + oauth_verifier);
			if (oauth_verifier == null) {
				ToastUtils.showToastShort(this, R.string.net_error);
			} else {
				// The verifier is added before generateAccessToken, whose result supplies the
				// token, secret and user id read next.
				mWeibo = SinaWeibo.getInstance();
				mWeibo.addOauthverifier(oauth_verifier);
				try {
					mWeibo.generateAccessToken(this);
				} catch (SinaWeiboException e) {
					e.printStackTrace();
				}
				accessToken = mWeibo.getAccessToken().getToken();
				accessTokenSecret = mWeibo.getAccessToken().getSecret();

				Log.d(TAG, "start sina login");
				sinaLogin(mWeibo.getAccessToken().getUserId());
			}
		}
	}
}
