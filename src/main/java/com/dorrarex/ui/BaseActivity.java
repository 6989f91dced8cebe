/*
 * A shared base activity lays out a title bar with left and right buttons, a container that
 * subclasses fill, and a loading overlay. Clicks pass through onClick, which hides the keyboard
 * and blocks actions while the overlay shows, then sends title-button clicks to hooks that
 * subclasses override. The handler takes task result messages, hides the overlay first, and sends
 * success to handleJsonData and failures to toasts or doOnNetErrorAction. Each instance stores
 * itself in LogicMain.currentActivity on create and resume, and it finishes when a broadcast with
 * the finish action arrives. Sina share results come back through the listener callbacks and are
 * passed on to the handler given to share2Weibo.
 */
package com.dorrarex.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrarex.LogicMain;
import com.dorrarex.R;
import com.dorrarex.bean.ResultJson;
import com.dorrarex.utils.WeiboUtil;
import com.mobclick.android.MobclickAgent;
import com.calrator.wader.struct.diyclasses.FusionCode;
import com.calrator.wader.struct.diyclasses.NetInfoParams;
import com.calrator.wader.struct.threadpool.TaskObject;
import com.calrator.wader.struct.utils.ShareDataUtils;
import com.calrator.wader.struct.utils.ToastUtils;
import com.weibo.sina.AsyncWeiboRunner;
import com.weibo.sina.SinaWeiboException;

import java.io.IOException;

public class BaseActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AsyncWeiboRunner.RequestListener {

	protected ImageButton ibtnLeft;
	protected ImageButton ibtnRight;

	protected TextView textTitle;
	protected ViewGroup loadingBar;
	protected ViewGroup contentView;
	protected ViewGroup titleView;
	protected ViewGroup lastAddViewGroup;
	protected BroadcastReceiver finishBroadcastReceiver;

	private static final String TAG = "BaseActivity";

	/**
	 * Every instance registers for this action in onCreate, so one broadcast with it finishes all
	 * open activities built on this class.
	 */
	protected final String ACTION_FINISH_SELF = "******finishself*******";
	protected final int LOGIN_REQUEST_CODE = 111111;
	protected final String LOGIN_SUCCESS = "LoginSuccess";

	/**
	 * This stays null until share2Weibo runs; until then the Sina callbacks only show a toast.
	 */
	private Handler shareWeiboHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogicMain.currentActivity = this;
		// This must run before initTitleViews and the lookups below, since they search base_layout
		// and would otherwise get null views.
		setContentView(R.layout.base_layout);
		registerBroadcastReceiver();
		initTitleViews();
		contentView = (ViewGroup) findViewById(R.id.base_container);

		loadingBar = (ViewGroup) findViewById(R.id.base_progressBar_layout);

	}

	protected void registerBroadcastReceiver() {
		IntentFilter finishIntentFilter = new IntentFilter(ACTION_FINISH_SELF);
		finishBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("onReceive finishBroadcastReceiver", "I am "
						+ getLocalClassName());
				// The receiver is anonymous and holds this activity, which is why onDestroy has to
				// unregister it.
				finish();
			}
		};
		registerReceiver(finishBroadcastReceiver, finishIntentFilter);
	}

	/** 初始化标题栏view */
	protected void initTitleViews() {
		titleView = (ViewGroup) findViewById(R.id.base_title_layout);
		ibtnLeft = (ImageButton) findViewById(R.id.title_btn_left);
		ibtnRight = (ImageButton) findViewById(R.id.title_btn_right);
		textTitle = (TextView) findViewById(R.id.tv_title_text);
		ibtnLeft.setOnClickListener(this);
		ibtnRight.setOnClickListener(this);
	}

	/**
	 * The layout is inflated without a parent and added to the container, filling it. Each call
	 * adds another child and does not replace the last one, and lastAddViewGroup keeps only the
	 * newest. It needs onCreate to have run first.
	 */
	protected void setContentViewRes(int contentLayoutRes) {
		lastAddViewGroup = (ViewGroup) LayoutInflater.from(this).inflate(
				contentLayoutRes, null);
		contentView.addView(lastAddViewGroup, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// This runs after the add, so subclasses can find their views inside the new layout.
		initContentViews();
	}

	/** 初始化子view */
	protected void initContentViews() {

	}

	/** 点击左按钮action */
	protected void doLeftButtonAction() {
	}

	/** 点击右按钮action */
	protected void doRightButtonAction() {
	}

	/** 网络有问题action */
	protected void doOnNetErrorAction(NetInfoParams param) {
		Log.d(TAG, "net is connected :" + param.isConnected());
		Log.d(TAG, "net is avialable :" + param.isAvailable());
		Log.d(TAG, "net type :" + param.getType());
		Log.d(TAG, "net name :" + param.getTypeName());

		// A missing connection shows a prompt to set up the network, and a connected but failing
		// network shows the general error.
		if (!param.isConnected()) {
			ToastUtils.showToastShort(LogicMain.currentActivity,
					R.string.set_net_connect);
		} else {
			ToastUtils.showToastShort(LogicMain.currentActivity,
					R.string.net_error);
		}

	}

	/** 防止崩溃掉代码块 */
	@Override
	protected void onPause() {
		super.onPause();
		// Any exception from the analytics call is caught and logged with the class name, so the
		// lifecycle goes on.
		try {
			MobclickAgent.onPause(this);
		} catch (Exception error) {
			Log.i("BaseActivity", "MobclickAgent.onError()"
					+ getLocalClassName());
		}
	}

	/** 防止崩溃掉代码块 */
	@Override
	protected void onResume() {
		super.onResume();
		// The activity is set again on resume, so later toasts use the activity in the foreground.
		LogicMain.currentActivity = this;
		try {
			MobclickAgent.onResume(this);
		} catch (Exception error) {
			Log.i("BaseActivity", "MobclickAgent.onError()"
					+ getLocalClassName());
		}
	}

	protected void share2Weibo(Handler handler, String val, String imgPath) {
		shareWeiboHandler = handler;
		// The match ignores case, and any other value does nothing. For sina, this activity is the
		// listener, so results come back through onComplete, onIOException and onError. For qq,
		// the handler is passed straight to WeiboUtil.
		if (LogicMain.userFrom.equalsIgnoreCase("sina")) {
			Log.d(TAG, "share to sina weibo");
			WeiboUtil.share2SinaWeibo(val, imgPath, this, this);
		} else if (LogicMain.userFrom.equalsIgnoreCase("qq")) {
			Log.d(TAG, "share to qq weibo");
			String token = ShareDataUtils.make(this).getSharedStringData(
					"user_access_token");
			String secret = ShareDataUtils.make(this).getSharedStringData(
					"user_access_token_secret");
			WeiboUtil.share2QQWeibo(token, secret, imgPath, val, handler);
		}
	}

	/** 点击返回键action */
	protected void doBackAction() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("onDestroy", "I am " + getLocalClassName());
		// onDestroy unregisters the receiver only if one was created.
		if (finishBroadcastReceiver != null) {
			unregisterReceiver(finishBroadcastReceiver);
		}
	}

	public void onClick(View v) {
		// 可能come form EditText
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden for whatever view was clicked, since the click may come from a
		// text field.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		// Clicks are refused while the overlay is visible, which means a request is running; the
		// user sees a waiting toast instead.
		if (!canAlt()) {
			ToastUtils.showToastShort(LogicMain.currentActivity,
					R.string.watiing);
		} else {
			doOnClickAction(v);
		}

	}

	protected void doOnClickAction(View v) {
		switch (v.getId()) {
		case R.id.title_btn_right: {
			doRightButtonAction();
			break;
		}

		case R.id.title_btn_left: {
			doLeftButtonAction();
			break;
		}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * The back key is consumed by returning true and goes to doBackAction, which finishes by
	 * default. Subclasses override that hook to change back behaviour.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			ret = true;
			doBackAction();
			break;
		}

		default:
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	protected void handleJsonData(Object data) {

	}

	/**
	 * This handler is built when the field is set, so it uses the Looper of the thread that
	 * constructs the activity.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The overlay is closed for every message, unknown codes too, so a finished task never
			// leaves the screen locked.
			closeLoadingBar();
			switch (msg.what) {
			case FusionCode.NETWORK_ERROR:// 网络异常
			{
				Log.d(TAG, "task fail because of net error.");

				NetInfoParams info = NetInfoParams
						.getInstance(LogicMain.currentActivity);
				doOnNetErrorAction(info);
				break;
			}
			case FusionCode.REQUEST_FAIL:// 参数异常
			{
				Log.d(TAG,
						"task fail because of something\uff0c" + "ex: param error ");
				// For REQUEST_FAIL, obj must be a ResultJson, or the cast throws.
				ResultJson result = (ResultJson) msg.obj;
				ToastUtils.showToastShort(LogicMain.currentActivity,
						result.getData());
				break;
			}
			case FusionCode.SERVER_ERROR:// 服务端返回错误
			{
				Log.d(TAG, "task fail because of server error.");
				// For SERVER_ERROR, obj must be a non-null Integer, or the cast or unboxing throws.
				int errorCode = (Integer) msg.obj;
				Log.d(TAG, "error code: " + errorCode);

				break;
			}

			case FusionCode.JSON_PARSE_ERROR: {
				Log.d(TAG, "json parse error.");
				ToastUtils.showToastShort(LogicMain.currentActivity,
						R.string.net_error);
				break;
			}

			case FusionCode.REQUEST_SUCCESS: {
				Log.d(TAG, "task success, start hanlde json data");
				// The payload is passed on unchanged, and each subclass decides its type.
				handleJsonData(msg.obj);
				break;
			}

			case TaskObject.TASK_RESPONSE_TIMEOUT_RUNNING: {
				Log.d(TAG, "task was cancelled when running.");
				ToastUtils.showToastShort(LogicMain.currentActivity,
						R.string.task_run_timeout);
				break;
			}

			case TaskObject.TASK_RESPONSE_TIMEOUT_ONRUN: {
				Log.d(TAG, "task was cancelled when waitting.");
				// A task cancelled while still waiting is only logged, with no toast, unlike the
				// running timeout above.
				break;
			}

			default:
				break;
			}
		}

	};

	public void onComplete(String response) {
		if (shareWeiboHandler == null) {
			ToastUtils
					.showToastShort(this, "not set shareWeiboHanlder");
		} else {
			// A response is sent as what 1 with the response string as obj, while both failure
			// callbacks send what 2 with a null obj.
			shareWeiboHandler.sendMessage(shareWeiboHandler.obtainMessage(
					1, response));
		}

	}

	public void onIOException(IOException e) {
		if (shareWeiboHandler == null) {
			ToastUtils
					.showToastShort(this, "not set shareWeiboHanlder");
		} else {
			// The exception is dropped, so the receiving handler cannot tell an IO failure from a
			// Sina error.
			shareWeiboHandler.sendMessage(shareWeiboHandler.obtainMessage(
					2, null));
		}

	}

	public void onError(SinaWeiboException e) {
		if (shareWeiboHandler == null) {
			ToastUtils
					.showToastShort(this, "not set shareWeiboHanlder");
		} else {
			shareWeiboHandler.sendMessage(shareWeiboHandler.obtainMessage(
					2, null));
		}
	}

	protected void showLoadingBar() {
		// bringToFront keeps the overlay above layouts that setContentViewRes adds to the
		// container later.
		loadingBar.bringToFront();
		loadingBar.setVisibility(View.VISIBLE);
	}

	protected void closeLoadingBar() {
		loadingBar.setVisibility(View.GONE);

	}

	private boolean canAlt() {
		// Only GONE counts as idle. An INVISIBLE overlay still blocks clicks in onClick.
		return (loadingBar.getVisibility() == View.GONE);
	}

}
