/*
 * Provides a base activity that builds a shared screen with a title bar, content area, loading
 * overlay and five-tab footer. It routes background task results, clicks, back presses and Weibo
 * share callbacks through overridable hooks. onCreate inflates the shared layout, registers a
 * finish receiver and wires the title and tab views; subclasses then call setContentViewRes to
 * place their own layout and get initContentViews. Task results arrive as messages on handler,
 * which hides the loading bar first and passes success payloads to handleJsonData.
 * LogicMain.currentActivity is shared global state, reset in onCreate and onResume, and used for
 * toasts, dialogs and the finish-broadcast check.
 */
package com.dorrarex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrarex.LogicMain;
import com.dorrarex.R;
import com.dorrarex.bean.ResultJson;
import com.dorrarex.ui.ask.AskActivity;
import com.dorrarex.ui.homepage.HomePageActivity;
import com.dorrarex.ui.login.LoginActivity;
import com.dorrarex.ui.personal.PersonalActivity;
import com.dorrarex.ui.say.SayActivity;
import com.dorrarex.ui.vote.VoteActivity;
import com.dorrarex.utils.CacheClearUtil;
import com.dorrarex.utils.WeiboUtil;
import com.mobclick.android.MobclickAgent;
import com.calrator.wader.struct.ProjectInfo;
import com.calrator.wader.struct.diyclasses.FusionCode;
import com.calrator.wader.struct.diyclasses.NetInfoParams;
import com.calrator.wader.struct.threadpool.TaskObject;
import com.calrator.wader.struct.threadpool.ThreadPool;
import com.calrator.wader.struct.utils.ShareDataUtils;
import com.calrator.wader.struct.utils.ToastUtils;
import com.weibo.sina.AsyncWeiboRunner;
import com.weibo.sina.SinaWeiboException;

import java.io.IOException;

/**
 * 具备标题栏,底部tab栏、错误提示的activity父类
 */
public class BaseFootActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AsyncWeiboRunner.RequestListener {
	private static final String TAG = "BaseFootActivity";
	// 标题栏 最左端图标
	protected ImageButton ibtnLeft;
	// 标题栏 最右端图标
	protected ImageButton ibtnRight;
	// 标题栏 标题文本框
	protected TextView textTitle;
	// 底部tab栏容器
	protected ViewGroup bottomTabLayout;
	// 内容容器
	protected ViewGroup contentView;
	// 加载条
	protected ViewGroup loadingBar;
	// 记录最后add的view
	protected ViewGroup lastAddViewGroup;
	// 自定义action:关闭其他activity
	protected final String ACTION_FINISH_SELF = "******finishself*******";
	/**
	 * Created and registered in registerBroadcastReceiver, unregistered in onDestroy; null until
	 * onCreate has run.
	 */
	protected BroadcastReceiver finishBroadcastReceiver;

	// 主线程中对各种事件进行统一处理
	protected Handler handler = new Handler() {

		// Every message, known code or not, first hides the loading bar, so a subclass only needs
		// to call showLoadingBar before a task and send the result here.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			closeLoadingBar();

			switch (msg.what) {

			case FusionCode.NETWORK_ERROR:

				Log.d(TAG, "task fail because of net error.");

				// Network state is read through the current activity and handed to the overridable
				// doOnNetErrorAction.
				NetInfoParams netInfo = NetInfoParams.getInstance(LogicMain.currentActivity);

				doOnNetErrorAction(netInfo);

				break;

			case FusionCode.REQUEST_FAIL:

				Log.d(TAG, "task fail because of something，ex: param error ");
				// For REQUEST_FAIL, msg.obj must be a ResultJson whose data is the text to show.
				ResultJson resultJson = (ResultJson) msg.obj;
				ToastUtils.showToastShort(LogicMain.currentActivity,resultJson.getData());
				break;
			case FusionCode.SERVER_ERROR:

				Log.d(TAG, "task fail because of server error.");
				// For SERVER_ERROR, msg.obj must be a non-null Integer; unboxing a null throws here.
				int errorCode = (Integer) msg.obj;
				Log.d(TAG, "error code: " + errorCode);

				break;
			case FusionCode.REQUEST_SUCCESS:

				Log.d(TAG, "task success, start hanlde json data");

				// msg.obj is passed through unchanged; subclasses cast it to whatever type their
				// task produced.
				handleJsonData(msg.obj);

				break;
			// A timeout while still queued is only logged, with no toast, unlike the
			// running-timeout case below.
			case TaskObject.TASK_RESPONSE_TIMEOUT_ONRUN:

				Log.d(TAG, "task was cancelled when waitting.");

				break;
			case TaskObject.TASK_RESPONSE_TIMEOUT_RUNNING:

				Log.d(TAG, "task was cancelled when running.");

				ToastUtils.showToastShort(LogicMain.currentActivity, R.string.task_run_timeout);

				break;
			// Any code not listed here falls out of the switch with only the loading bar hidden.
			case FusionCode.JSON_PARSE_ERROR:
				Log.d(TAG, "json parse error.");

				ToastUtils.showToastShort(LogicMain.currentActivity,
						R.string.net_error);
			}
		}

	};

	/**
	 * 处理json数据(成功解析json数据后调用)
	 * 
	 * @param object
	 */
	protected void handleJsonData(Object object) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since Android rejects window features once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		LogicMain.currentActivity = this;
		// The shared layout must be in place before the find calls below and before a subclass
		// calls setContentViewRes, which adds into contentView.
		setContentView(R.layout.basefoot_layout);
		registerBroadcastReceiver();
		initTitleViews();
		initBottomViews();
		contentView = (ViewGroup) findViewById(R.id.basefoot_container);
		loadingBar = (ViewGroup) findViewById(R.id.basefoot_progressBar_layout);
	}

	protected void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter(ACTION_FINISH_SELF);
		finishBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("onReceive finishBroadcastReceiver", "I am "
						+ getLocalClassName());
				// Each live instance holds its own receiver; each one finishes unless its class
				// name matches LogicMain.currentActivity's. Two instances of the same class both
				// survive, because the check is by class name, not identity.
				if (!LogicMain.currentActivity.getLocalClassName().equals(getLocalClassName())) {
					finish();// 关闭自己
				}
			}
		};
		registerReceiver(finishBroadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("onDestroy", "I am " + getLocalClassName());
		if (finishBroadcastReceiver != null)
			unregisterReceiver(finishBroadcastReceiver);
	}

	/**
	 * 初始化标题栏 子类特化行为继承实现
	 */
	protected void initTitleViews() {
		ibtnLeft = (ImageButton) findViewById(R.id.title_btn_left);
		ibtnRight = (ImageButton) findViewById(R.id.title_btn_right);
		textTitle = (TextView) findViewById(R.id.tv_title_text);

		ibtnLeft.setOnClickListener(this);
		ibtnRight.setOnClickListener(this);
	}

	/**
	 * 设置显示layout资源文件
	 * 
	 * @param contentLayoutRes
	 */
	protected void setContentViewRes(int contentLayoutRes) {
		// Inflated with no parent, so the layout root's own parameters are replaced by the
		// match-parent params below. Each call adds another child to contentView; lastAddViewGroup
		// keeps only the latest.
		lastAddViewGroup = (ViewGroup) LayoutInflater.from(this).inflate(contentLayoutRes, null);
		contentView.addView(lastAddViewGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// 绑定控件值,触发事件等
		initContentViews();
	}

	/**
	 * 子类继承实现
	 */
	protected void initContentViews() {
	}

	private ImageView ibtnTabHome;
	private ImageView ibtnTabAsk;
	private ImageView ibtnTabVote;
	private ImageView ibtnTabExperts;
	private ImageView ibtnTabPersonal;

	/**
	 * 初始化底部五个视图及事件
	 */
	private void initBottomViews() {
		bottomTabLayout = (ViewGroup) findViewById(R.id.basefoot_tab_layout);
		ibtnTabHome = (ImageView) findViewById(R.id.basefoot_bottom_tab_home);
		ibtnTabAsk = (ImageView) findViewById(R.id.basefoot_bottom_tab_ask);
		ibtnTabVote = (ImageView) findViewById(R.id.basefoot_bottom_tab_vote);
		ibtnTabExperts = (ImageView) findViewById(R.id.basefoot_bottom_tab_experts);
		ibtnTabPersonal = (ImageView) findViewById(R.id.basefoot_bottom_tab_personal);

		// All five tabs share this activity as listener; onClick tells them apart by view id.
		ibtnTabHome.setOnClickListener(this);
		ibtnTabAsk.setOnClickListener(this);
		ibtnTabVote.setOnClickListener(this);
		ibtnTabExperts.setOnClickListener(this);
		ibtnTabPersonal.setOnClickListener(this);
	}

	/**
	 * 点击左边图标表现
	 */
	protected void doLeftButtonAction() {

	}

	/**
	 * 点击右边图标表现
	 */
	protected void doRightButtonAction() {

	}

	/**
	 * 处理网络连接错误行为
	 */
	protected void doOnNetErrorAction(NetInfoParams netInfo) {
		Log.d(TAG, "net is connected :" + netInfo.isConnected());
		Log.d(TAG, "net is avialable :" + netInfo.isAvailable());
		Log.d(TAG, "net type :" + netInfo.getType());
		Log.d(TAG, "net name :" + netInfo.getTypeName());

		// A disconnected network gets the set-connection message; a connected one that still
		// failed gets the generic network error.
		if (!netInfo.isConnected()) {// 网络未连接
			ToastUtils.showToastShort(LogicMain.currentActivity,
					R.string.set_net_connect);
		} else {
			ToastUtils.showToastShort(LogicMain.currentActivity,
					R.string.net_error);
		}
	}

	/**
	 * 点击返回键并且不是主界面时行为实现
	 */
	protected void doBackAction() {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Analytics calls are wrapped so an exception from them is logged instead of breaking
			// the lifecycle.
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			Log.i(TAG, "MobclickAgent.onError()" + getLocalClassName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on every resume, so returning to an activity makes it the global current one again
		// for toasts, dialogs and the finish check.
		LogicMain.currentActivity = this;
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			Log.i(TAG, "MobclickAgent.onError()" + getLocalClassName());
		}
	}

	/**
	 * Tab index this screen shows, set by setSelectedTabPosition. It starts at 0, so a screen that
	 * never sets it treats the home tab as current and ignores taps on it.
	 */
	private int focusPosition;

	/**
	 * 跳转至对应的界面
	 * 
	 * @param which
	 */
	protected void goToActivity(int which) {

		// Tapping the tab already shown does nothing, and no tasks are closed.
		if (which == focusPosition) {
			return;
		}

		// 跳转前停止正在等待中或执行中的任务
		ThreadPool.getInstance().close();
		Intent intent = null;
		switch (which) {
		// Indexes match setSelectedTabPosition and onClick: 0 home, 1 ask, 2 vote, 3 experts
		// (SayActivity), 4 personal.
		case 0:
			intent = new Intent(this, HomePageActivity.class);
			break;
		case 1:
			intent = new Intent(this, AskActivity.class);
			break;
		case 2:
			intent = new Intent(this, VoteActivity.class);
			break;
		case 3:
			intent = new Intent(this, SayActivity.class);
			break;
		case 4:
			intent = new Intent(this, PersonalActivity.class);
			break;
		default:
			break;
		}
		// Order is start the target, broadcast so other open base screens finish, then finish this
		// one, so the new tab screen replaces this one.
		startActivity(intent);
		sendBroadcast(new Intent(ACTION_FINISH_SELF));
		finish();
	}

	/**
	 * Set by share2Weibo and read by the three Weibo callbacks below to forward results.
	 */
	private Handler shareWeiboHandler;

	/**
	 * 分享文字 + 图片到微博
	 * 
	 * @param weiboHandler
	 *            处理回调消息
	 * @param content
	 *            分享的文字
	 * @param picPath
	 *            分享的图片路径
	 */
	protected void share2Weibo(Handler weiboHandler, String content, String picPath) {
		shareWeiboHandler = weiboHandler;
		// Values other than sina or qq, compared ignoring case, share nothing. The Sina path
		// passes this activity as listener, so results come back via onComplete, onIOException and
		// onError; the QQ path hands weiboHandler straight to the utility.
		if (LogicMain.userFrom.equalsIgnoreCase("sina")) {
			Log.d(TAG, "share to sina weibo");
			WeiboUtil.share2SinaWeibo(content, picPath, this, this);
		} else if (LogicMain.userFrom.equalsIgnoreCase("qq")) {
			Log.d(TAG, "share to qq weibo");
			String accessToken = ShareDataUtils.make(this).getSharedStringData(
					"user_access_token");
			String accessTokenSecret = ShareDataUtils.make(this)
					.getSharedStringData("user_access_token_secret");
			WeiboUtil.share2QQWeibo(accessToken, accessTokenSecret,
					picPath, content, weiboHandler);
		}
	}

	/**
	 * 选中了底部某个tab项
	 * 
	 * @param position
	 */
	protected void setSelectedTabPosition(int position) {
		// Only the chosen tab's icon switches to its pressed image; other icons keep what the
		// layout set.
		switch (position) {
		case 0:
			ibtnTabHome.setImageResource(R.drawable.bottom_tab_home_icon_pressed);
			break;
		case 1:
			ibtnTabAsk.setImageResource(R.drawable.bottom_tab_ask_icon_pressed);
			break;
		case 2:
			ibtnTabVote.setImageResource(R.drawable.bottom_tab_vote_icon_pressed);
			break;
		case 3:
			ibtnTabExperts.setImageResource(R.drawable.bottom_tab_experts_icon_pressed);
			break;
		case 4:
			ibtnTabPersonal.setImageResource(R.drawable.bottom_tab_personal_icon_pressed);
			break;
		default:
			break;
		}
		focusPosition = position;
	}

	@Override
	public void onClick(View v) {
		// 使输入框失去焦点,隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Runs for every click, tabs included, before dispatch.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		switch (v.getId()) {

		case R.id.basefoot_bottom_tab_home:
			if (focusPosition != 0) {
				goToActivity(0);
			}
			break;

		case R.id.basefoot_bottom_tab_ask:
			if (focusPosition != 1) {
				goToActivity(1);
			}

			break;

		case R.id.basefoot_bottom_tab_vote:

			if (focusPosition != 2) {

				// Vote and personal need a login: a logged-out user gets LoginActivity pushed on
				// top and this screen stays open.
				if (!LogicMain.hasLogin) {// 未登录,就登录
					startActivity(new Intent(LogicMain.currentActivity, LoginActivity.class));
				} else {
					goToActivity(2);
				}
			}

			break;
		case R.id.basefoot_bottom_tab_experts:
			if (focusPosition != 3) {
				goToActivity(3);
			}

			break;
		case R.id.basefoot_bottom_tab_personal:

			if (focusPosition != 4) {
				if (!LogicMain.hasLogin) {// 未登录,就登录
					startActivity(new Intent(LogicMain.currentActivity,
							LoginActivity.class));
				} else {
					goToActivity(4);
				}
			}
			break;

		default:
			// Clicks other than tabs, title buttons included, are dispatched only while the
			// loading bar is GONE; otherwise the user gets a wait toast.
			if (canAlt()) {
				doClickAction(v);
			} else {
				ToastUtils.showToastShort(LogicMain.currentActivity,
						R.string.watiing);
			}

			break;
		}
	}

	/**
	 * 点击事件真正行为,子类中实现
	 * 
	 * @param v
	 */
	protected void doClickAction(View v) {
		// Base dispatch covers only the two title buttons; an override that skips super loses
		// them.
		switch (v.getId()) {
		case R.id.title_btn_right:
			doRightButtonAction();
			break;
		case R.id.title_btn_left:
			doLeftButtonAction();
			break;
		default:
			break;
		}

	}

	/**
	 * Set true only by a screen that should confirm before exiting; other screens run doBackAction
	 * on back.
	 */
	protected boolean isTopActivity = false;// 用isTopActivity来控制,只有顶层界面才弹退出提示框

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isHandled = false;

		// Back is always consumed, so the system's default back handling never runs here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 拦截并处理返回按钮

			if (isTopActivity) {

				new AlertDialog.Builder(LogicMain.currentActivity)
						.setTitle(R.string.exit)
						.setMessage(R.string.exit_confirm)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										sendBroadcast(new Intent(
												ACTION_FINISH_SELF));
										LogicMain.currentActivity.finish();

										// Saving the user, closing the thread pool and clearing
										// expired image cache run off the main thread, after the
										// finish calls above have been issued.
										new Thread() {
											@SuppressWarnings("static-access")
											public void run() {
												ShareDataUtils
														.make(LogicMain.currentActivity)
														.setSharedStringData(
																"user_json",
																LogicMain.user
																		.toJsonString());
												// 关闭线程池
												ThreadPool.getInstance()
														.close();

												// 清理过期的图片缓存
												String path = ProjectInfo.CACHE_PATH;
												CacheClearUtil
														.clearExpiredCache(path);
											};
										}.start();
									}
								}).setNegativeButton(R.string.cancel, null)
						.create().show();
			} else {
				doBackAction();
			}
			isHandled = true;
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}

		return isHandled;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	// 实现微博分享回调
	@Override
	public void onComplete(String response) {

		// Success is forwarded as what 1 with the raw response; both error callbacks send what 2
		// with no object.
		if (shareWeiboHandler == null) {
			ToastUtils.showToastShort(this, "not set shareWeiboHanlder");

		} else {
			shareWeiboHandler.sendMessage(shareWeiboHandler.obtainMessage(1,
					response));
		}
	}

	@Override
	public void onIOException(IOException e) {

		if (shareWeiboHandler == null) {
			ToastUtils.showToastShort(this, "not set shareWeiboHanlder");

		} else {
			shareWeiboHandler.sendMessage(shareWeiboHandler.obtainMessage(2,
					null));
		}
	}

	@Override
	public void onError(SinaWeiboException e) {

		if (shareWeiboHandler == null) {
			ToastUtils.showToastShort(this, "not set shareWeiboHanlder");

		} else {
			shareWeiboHandler.sendMessage(shareWeiboHandler.obtainMessage(2,
					null));
		}
	}

	/**
	 * 显示进度条
	 */
	protected void showLoadingBar() {
		// Brought to the front of its parent so it draws above sibling views.
		loadingBar.bringToFront();
		loadingBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏进度条
	 */
	protected void closeLoadingBar() {
		loadingBar.setVisibility(View.GONE);
	}

	/**
	 * 是否可以触发点击事件
	 * 
	 * @return
	 */
	protected boolean canAlt() {
		// Only GONE counts as idle; an INVISIBLE bar still blocks clicks in onClick.
		return loadingBar.getVisibility() == View.GONE;
	}
}
