/*
 * Shows the signed-in user's profile header and three paged lists in one list view: the user's
 * questions, the user's votes and private letters. A radio tab picks the list. Each tab keeps its
 * own data list, page number, total and last-page flag. Switching tabs only swaps adapters, so
 * loaded pages are kept. Server replies all come back through handleJsonData, which routes them by
 * bean type, and by resultJsonType when the reply is a plain ResultJson. The title buttons open
 * profile editing and do the daily sign-in. Tapping the photo lets the user take or pick a new
 * face image, which is downscaled and uploaded.
 */
package com.dorrarex.ui.personal;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrarex.LogicMain;
import com.dorrarex.R;
import com.dorrarex.adapter.MyCommentQuesionAdapter;
import com.dorrarex.adapter.MyLetterApdater;
import com.dorrarex.adapter.MyQuestionApdater;
import com.dorrarex.bean.Comment;
import com.dorrarex.bean.CommentList;
import com.dorrarex.bean.ImageBean;
import com.dorrarex.bean.Letter;
import com.dorrarex.bean.LetterList;
import com.dorrarex.bean.NewFace;
import com.dorrarex.bean.Question;
import com.dorrarex.bean.QuestionList;
import com.dorrarex.bean.ResultJson;
import com.dorrarex.bean.User;
import com.dorrarex.ui.BaseFootActivity;
import com.dorrarex.ui.diyview.WaderListView;
import com.calrator.wader.struct.diyclasses.RequestParams;
import com.calrator.wader.struct.threadpool.request.PicMappingRequest;
import com.calrator.wader.struct.threadpool.request.Request;
import com.calrator.wader.struct.utils.ImageUtil;
import com.calrator.wader.struct.utils.ShareDataUtils;
import com.calrator.wader.struct.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Gets radio-tab changes and list scroll events itself, while clicks, item clicks and context
 * menus come through the base activity's overridden hooks.
 */
public class PersonalActivity extends BaseFootActivity implements
		RadioGroup.OnCheckedChangeListener, AbsListView.OnScrollListener {

	private final String TAG = "PersonalActivity";

	/**
	 * onActivityResult tells apart the three started activities by these request codes, so the
	 * values only need to differ from each other.
	 */
	private final int REQUEST_CODE_FOR_START_CAMERA = 6666;
	private final int REQUEST_CODE_FOR_SELECT_PICTURE = 8888;
	private final int REQUEST_CODE_FOR_USER_EDIT = 9999;

	/**
	 * These are the values stored in checkedTab. Every per-tab branch in this class switches on
	 * them.
	 */
	private final int TAB_LEFT = 1;
	private final int TAB_MIDDLE = 2;
	private final int TAB_RIGHT = 3;

	/**
	 * The profile header that scrolling hides and the show-top button brings back.
	 */
	private ViewGroup userInfo;

	/**
	 * Written by onScroll and read by onScrollStateChanged, where a value of 0 means the list is
	 * at its top.
	 */
	private int firstVisibleItemPosition;

	/**
	 * Exclusive end, first visible plus visible count. A value greater than the data size means
	 * the footer row is on screen.
	 */
	private int lastVisibleItemPosition;

	private ImageButton ibtnShowTop;

	private ImageView userPhoto;

	private TextView userName;

	private TextView userSex;

	private TextView commentSumNum;

	private TextView healthBeansNum;

	private TextView signatureText;

	private NewFace newFace;

	/**
	 * Stays 0 until the first tab is checked, so no tab branch runs before then. The image
	 * listeners also read it, so that a reply for a tab the user has left does not refresh that
	 * tab's adapter.
	 */
	private int checkedTab;

	/**
	 * The server's total item count for the tab. Once the list size reaches it, the tab is treated
	 * as fully loaded.
	 */
	private int leftTotal;

	private int midTotal;

	private int rightTotal;

	private QuestionList questionListJson;

	private CommentList commentListJson;

	private LetterList letterListJson;

	private ResultJson resultJson;

	private PopupWindow popupWindow;

	private List<Question> myQuestionList;

	private List<Comment> myCommentList;

	private List<Letter> myLetterList;

	private MyQuestionApdater questionAdapter;

	private MyCommentQuesionAdapter commentAdapter;

	private MyLetterApdater letterAdapter;

	private RadioGroup radioGroup;

	private RadioButton rbLeft;

	private WaderListView listView;

	/**
	 * Holds the number of the last page that has arrived, not of the one requested. nextPage asks
	 * for this value plus one.
	 */
	private int myQuestionPageNo = 1;

	/**
	 * Sent as the count parameter, so each page request asks for 10 items.
	 */
	private int pageCount = 10;

	private int commentPageNo = 1;

	private int letterPageNo = 1;

	/**
	 * Index of the letter chosen in the context menu. refresh removes this index when the delete
	 * succeeds, so it must still point at that letter when the reply comes.
	 */
	private int position;

	/**
	 * One Bundle is reused for every item opened. setBundle and setCommentBundle clear it before
	 * filling it.
	 */
	private Bundle bundle = new Bundle();

	private Question selectedQuestion;

	private Comment comment;

	/**
	 * Both sign-in and letter delete return ResultJson. This field is set just before each
	 * request, 1 for sign-in and 4 for delete, and handleJsonData uses it to pick the handler. Any
	 * other value makes the reply go unhandled.
	 */
	private int resultJsonType = 1;

	private ImageBean faceImageBean;

	/**
	 * A true flag stops the footer from offering or loading another page for that tab.
	 */
	private boolean isLeftLastPage = false;

	private boolean isMidLastPage = false;

	private boolean isRightLastPage = false;

	private Uri photoUri;

	/**
	 * The downscaled face image from the camera or the gallery. It is shown, uploaded and, on
	 * success, stored in the user. onActivityResult recycles it before a new one is loaded, unless
	 * the user holds it.
	 */
	private Bitmap myBitmap;

	/**
	 * The file the camera app is told to write to. onActivityResult decodes it once the capture
	 * returns.
	 */
	private File tempfile;

	private Request request;

	private PicMappingRequest mappingRequest;

	/**
	 * A null object is treated as a network failure. Unknown bean types, and ResultJson with an
	 * unmatched resultJsonType, are ignored.
	 */
	@Override
	protected void handleJsonData(Object object) {
		super.handleJsonData(object);
		if (object != null) {
			if (object instanceof QuestionList) {
				handleQuestionJsonData(object);
			} else if (object instanceof LetterList) {
				handleLetterJsonData(object);
			} else if (object instanceof CommentList) {
				handleCommentJsonData(object);
			} else if (object instanceof ResultJson) {
				if (resultJsonType == 1) {
					handleSignJsonData(object);
				} else if(resultJsonType ==4){
					refresh(object);
				}
			} else if (object instanceof NewFace) {
				handleSetFaceJsonData(object);
			}
		} else {
			ToastUtils.showToastShort(this, R.string.net_error);
		}
	}

	/**
	 * Appends one page of votes. Example with total 25 and page size 10: the first reply leaves
	 * commentPageNo at 1 because the list was empty, and the size becomes 10. Later replies raise
	 * the number to 2 and then 3, and the size reaches 25, which is not below 25, so isMidLastPage
	 * becomes true.
	 */
	private void handleCommentJsonData(Object object) {
		commentListJson = (CommentList) object;
		// 如果获得的数据不为null
		if (commentListJson.getData() != null) {
			// A total that is not a number makes Integer.valueOf throw a NumberFormatException
			// here.
			midTotal = Integer.valueOf(commentListJson.getTotal());
			// The first page arrives into an empty list and keeps the page number at 1. Each later
			// page bumps it, which matches the pageNo plus one that nextPage requested.
			if (myCommentList.size() > 0) {// 下一页已到
				commentPageNo++;
			}
			myCommentList.addAll(commentListJson.getData());
			commentAdapter.notifyDataSetChanged();
			// 还没有到最后一页
			if (myCommentList.size() < midTotal) {
				isMidLastPage = false;
				listView.hideFooter();
			} else {// 已经是最后一页
				// Set before the empty check, so even an empty first page blocks any further page
				// loads.
				isMidLastPage = true;
				// 获得数据为0条，那得到的页是第一页，那就是没有任何数据
				if (commentListJson.getData().size() == 0 && commentPageNo == 1) {
					// Shown when the total is 0 and the first page is empty. The early return then
					// skips the image mapping.
					ToastUtils.showToastShort(this,
							R.string.person_my_vote_discuss_null);
					return;
				} else { // 不然就显示lastPageLayout
					if (listView.hasFooter()) {
						listView.showFooter(listView.lastPageLayout);
					}
				}
			}

			// Runs after the adapter already shows the text rows. The listener refreshes the
			// adapter again once images have been mapped onto the items.
			mappingRequest = new PicMappingRequest();
			mappingRequest.setHandler(getPicHandler);
			mappingRequest.setListener(showPicListenerMiddle);
			mappingRequest.mappingPic(commentListJson);
		} else {
			ToastUtils.showToastShort(this, R.string.net_error);
		}
	}

	/**
	 * Handles the reply to deleteLetter. A code of "200" removes the row at the index saved in
	 * onContextItemSelected.
	 */
	private void refresh(Object object) {
		resultJson = (ResultJson) object;
		if (resultJson.getCode().equals("200")) {
			ToastUtils.showToastShort(this,R.string.person_center_my_letter_delete_success);
			myLetterList.remove(position);
			letterAdapter.notifyDataSetChanged();
		} else {
			ToastUtils.showToastShort(this,R.string.person_center_my_letter_delete_faild);
		}
	}

	/**
	 * Works like handleCommentJsonData, but for letters, with rightTotal, letterPageNo and
	 * isRightLastPage.
	 */
	private void handleLetterJsonData(Object object) {
		letterListJson = (LetterList) object;
		// 如果获得的数据不为null
		if (letterListJson.getData() != null) {
			rightTotal = Integer.valueOf(letterListJson.getTotal());
			if (myLetterList.size() > 0) {// 下一页已到
				letterPageNo++;
			}
			myLetterList.addAll(letterListJson.getData());
			letterAdapter.notifyDataSetChanged();
			// 还没有到最后一页
			if (myLetterList.size() < rightTotal) {
				isRightLastPage = false;
				listView.hideFooter();
			} else {// 已经是最后一页
				isRightLastPage = true;
				// 获得数据为0条，那得到的页是第一页，那就是没有任何数据
				if (letterListJson.getData().size() == 0 && letterPageNo == 1) {
					ToastUtils.showToastShort(this, "您还没有私信");
					return;
				} else { // 不然就显示lastPageLayout
					if (listView.hasFooter()) {
						listView.showFooter(listView.lastPageLayout);
					}
				}
			}

			mappingRequest = new PicMappingRequest();
			mappingRequest.setHandler(getPicHandler);
			mappingRequest.setListener(showPicListenerRight);
			mappingRequest.mappingPic(letterListJson);
		} else {
			ToastUtils.showToastShort(this, R.string.net_error);
		}
	}

	/**
	 * Works like the other page handlers, but an empty first page only shows a toast and does not
	 * return, so image mapping still runs on the empty list.
	 */
	private void handleQuestionJsonData(Object object) {
		questionListJson = (QuestionList) object;
		// 如果获得的数据不为null
		if (questionListJson.getData() != null) {
			leftTotal = Integer.valueOf(questionListJson.getTotal());
			if (myQuestionList.size() > 0) {// 下一页已到
				myQuestionPageNo++;
			}
			myQuestionList.addAll(questionListJson.getData());
			questionAdapter.notifyDataSetChanged();
			// 还没有到最后一页
			if (myQuestionList.size() < leftTotal) {
				isLeftLastPage = false;
				listView.hideFooter();
			} else {// 已经是最后一页，保存变量 == true是禁掉加载动作
				isLeftLastPage = true;
				// 获得数据为0条，那得到的页是第一页，那就是没有任何数据
				if (questionListJson.getData().size() == 0
						&& myQuestionPageNo == 1) {
					ToastUtils.showToastShort(this, "您还没有提问过问题");
				} else { // 不然就显示lastPageLayout
					if (listView.hasFooter()) {
						listView.showFooter(listView.lastPageLayout);
					}
				}
			}

			mappingRequest = new PicMappingRequest();
			mappingRequest.setHandler(getPicHandler);
			mappingRequest.setListener(showPicListenerLeft);
			mappingRequest.mappingPic(questionListJson);
		} else {
			ToastUtils.showToastShort(this, R.string.net_error);
		}
	}

	/**
	 * On a "200" code, adds one bean to the shown count and to the user. It records the sign time
	 * in the user as epoch seconds, saves the user, and locks the sign button.
	 */
	private void handleSignJsonData(Object object) {
		resultJson = (ResultJson) object;
		if (resultJson.getCode().equals("200")) {
			ToastUtils.showToastShort(this, "签到成功，获得一个健康豆");
			// The new count comes from the text shown on screen, so a non-numeric label makes
			// Integer.valueOf throw.
			int beansNum = Integer.valueOf(healthBeansNum.getText().toString()
					.trim());
			healthBeansNum.setText(String.valueOf(beansNum + 1));
			LogicMain.user.setBeans(String.valueOf(beansNum + 1));
			LogicMain.user
					.setSdate(String.valueOf(System.currentTimeMillis() / 1000));
			// Saves the whole user as JSON under "user_json", so the new bean count and sign time
			// are kept in shared storage.
			ShareDataUtils.make(LogicMain.currentActivity).setSharedStringData(
					"user_json", LogicMain.user.toJsonString());
			// 　更换签到之后的图标，以及签到之后不可再为签到
			ibtnRight.setBackgroundResource(R.drawable.title_beans_getted_icon);
			ibtnRight.setEnabled(false);
			// onResume reads this flag to keep the sign button disabled on later visits.
			LogicMain.signed = true;
		} else {
			ToastUtils.showToastShort(this, "签到失败，请重试");
		}
	}

	/**
	 * On a "200" code, the local bitmap becomes the shown and stored face, and the URL the server
	 * returned is saved in the user.
	 */
	private void handleSetFaceJsonData(Object object) {
		newFace = (NewFace) object;
		if (newFace.getCode().equals("200")) {
			ToastUtils.showToastShort(this, "头像设置成功");
			userPhoto.setImageBitmap(myBitmap);
			String faceUrl = newFace.getData();
			if (faceUrl != null && faceUrl.equals("") == false) {
				faceUrl.replace("_s", "_l");
			}
			LogicMain.user.setFace(faceUrl);
			LogicMain.user.setFaceBitMaP(myBitmap);
			ShareDataUtils.make(LogicMain.currentActivity).setSharedStringData(
					"user_json", LogicMain.user.toJsonString());
		} else {
			ToastUtils.showToastShort(this, "头像设置失败");
		}
	}

	/**
	 * Passed as the handler of every PicMappingRequest. Its handleMessage does nothing, so all the
	 * UI work comes from the listener handlers.
	 */
	private Handler getPicHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};

	/**
	 * 加载图片
	 */
	private Handler showPicListenerLeft = new Handler() {
		// Only messages whose what is 1000 count, and only while the question tab is still
		// checked. Otherwise the adapter is left alone.
		public void handleMessage(Message msg) {
			if (msg.what == 1000 && checkedTab == TAB_LEFT) {
				if (questionAdapter != null) {
					questionAdapter.notifyDataSetChanged();
				}

			}
		}
	};

	/**
	 * 加载图片
	 */
	private Handler showPicListenerMiddle = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1000 && checkedTab == TAB_MIDDLE) {
				if (commentAdapter != null) {
					commentAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * 加载图片
	 */
	private Handler showPicListenerRight = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1000 && checkedTab == TAB_RIGHT) {
				if (letterAdapter != null) {
					letterAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * 加载图片
	 */
	private Handler showMyPicListener = new Handler() {
		// Puts the mapped face image into the header and the user. Nothing changes if mapping
		// produced no bitmap.
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				if (faceImageBean.getImgBitMaP() != null) {
					userPhoto.setImageBitmap(faceImageBean.getImgBitMaP());
					LogicMain.user.setFaceBitMaP(faceImageBean.getImgBitMaP());
				}
			}
		}
	};

	/**
	 * The first "mine" page comes with a loading bar. Later pages pass false, because the footer
	 * shows a loading row instead. The QuestionList bean type matches the first instanceof branch
	 * of handleJsonData.
	 */
	private void getData(String uid, String questionType, int pageNo,
			int pageCount, boolean showLoading) {
		if (showLoading) {
			showLoadingBar();
		}
		RequestParams params = new RequestParams();
		params.add("type", questionType);
		params.add("uid", uid);
		params.add("count", String.valueOf(pageCount));
		params.add("page", String.valueOf(pageNo));
		// The request field is overwritten on every call and holds only the latest request.
		request = new Request("http://api.service.example/hslj/query/list", handler);
		request.setParams(params);
		request.setBean(QuestionList.class);
		request.sendRequest(this);
	}

	/**
	 * Fetches one page of the user's votes. The reply is a CommentList, which
	 * handleCommentJsonData consumes.
	 */
	private void getVoteData(String uid, int commentPageNo, int pageCount,
			boolean showLoading) {
		if (showLoading) {
			showLoadingBar();
		}
		RequestParams params = new RequestParams();
		params.add("uid", uid);
		params.add("count", String.valueOf(pageCount));
		params.add("page", String.valueOf(commentPageNo));
		request = new Request("http://api.service.example/hslj/query/vote", handler);
		request.setParams(params);
		request.setBean(CommentList.class);
		request.sendRequest(this);
	}

	/**
	 * Fetches one page of letters. The reply is a LetterList, which handleLetterJsonData consumes.
	 */
	private void getLetterData(String uid, int pageNo, int pageCount,
			boolean showLoading) {
		if (showLoading) {
			showLoadingBar();
		}
		RequestParams params = new RequestParams();
		params.add("uid", uid);
		params.add("count", String.valueOf(pageCount));
		params.add("page", String.valueOf(pageNo));
		request = new Request("http://api.service.example/hslj/msg/list", handler);
		request.setParams(params);
		request.setBean(LetterList.class);
		request.sendRequest(this);
	}

	/**
	 * Sets resultJsonType to 4 before sending, so the ResultJson reply is sent to refresh rather
	 * than to the sign-in handler. No loading bar is shown.
	 */
	private void deleteLetter(String id, String uid) {
		this.resultJsonType = 4;
		RequestParams params = new RequestParams();
		params.add("id", id);
		params.add("uid", uid);
		request = new Request("http://api.service.example/hslj/msg/del", handler);
		request.setParams(params);
		request.setBean(ResultJson.class);
		request.sendRequest(this);
	}

	// 页码在这一页到达后才加一，失败的一页会再次请求
	private void nextPage() {
		switch (checkedTab) {
		case TAB_LEFT:
			getData(LogicMain.user.getId(), "mine", myQuestionPageNo + 1,
					pageCount, false);
			break;
		case TAB_MIDDLE:
			getVoteData(LogicMain.user.getId(), commentPageNo + 1, pageCount, false);
			break;
		case TAB_RIGHT:
			getLetterData(LogicMain.user.getId(), letterPageNo + 1, pageCount,
					false);
			break;

		default:
			break;
		}
	}

	/** 签到 */
	private void sign(String uid) {
		// Must be set before the request so the ResultJson reply goes to handleSignJsonData.
		this.resultJsonType = 1;
		showLoadingBar();
		RequestParams params = new RequestParams();
		params.add("uid", uid);
		request = new Request("http://api.service.example/hslj/user/sign", handler);
		request.setParams(params);
		request.setBean(ResultJson.class);
		request.sendRequest(this);
	}

	// 上传头像
	private void submitFace(String uid, Bitmap bitMap) {
		showLoadingBar();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] data = baos.toByteArray();
		RequestParams params = new RequestParams();
		params.add("uid", uid);
		params.add("face", "face.png", "application/octet-stream", data);
		request = new Request("http://api.service.example/hslj/user/img", handler);
		request.setParams(params);
		request.setBean(NewFace.class);
		request.setRequestType("POST");
		request.sendRequest(this);
	}

	/** show user info personal details */
	private void showUserInfo(User user) {
		if (user.getSex().equalsIgnoreCase("女")) {
			userPhoto.setImageResource(R.drawable.default_userface_female_big);
		} else {
			userPhoto.setImageResource(R.drawable.default_userface_male_big);
		}
		userName.setText(user.getUname());
		userSex.setText(user.getSex());
		commentSumNum.setText(user.getVotes());
		healthBeansNum.setText(user.getBeans());
		if(user.getIntro()==null||"".equals(user.getIntro())||"null".equalsIgnoreCase(user.getIntro())){
			signatureText.setText(R.string.userinfo_no_signature);
		} else {
			signatureText.setText(user.getIntro());
		}

		mappingRequest = new PicMappingRequest();
		mappingRequest.setHandler(getPicHandler);
		mappingRequest.setListener(showMyPicListener);

		// Reads the face from LogicMain.user, not from the parameter. Every caller passes
		// LogicMain.user, so the two are the same.
		String faceUrl = LogicMain.user.getFace();

		if (faceUrl != null && faceUrl.equals("") == false) {
			// Asks for the large variant. For example, a URL ending "face_s.png" becomes
			// "face_l.png".
			faceUrl = faceUrl.replace("_s.", "_l.");
			Log.d(TAG, "midPhotoUrl: " + faceUrl);
			faceImageBean = new ImageBean();
			faceImageBean.setImg(faceUrl);

			mappingRequest.mappingPic(faceImageBean);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewRes(R.layout.person_center_layout);
		setSelectedTabPosition(4); // switch footbar color
		isTopActivity = true;
		showUserInfo(LogicMain.user);
		myQuestionList = new ArrayList<Question>();
		myCommentList = new ArrayList<Comment>();
		// Checking the left tab fires onCheckedChanged, which sets the question adapter and
		// requests page 1.
		rbLeft.setChecked(true);
	}

	@Override
	protected void initTitleViews() {
		// The right button starts as the sign-in icon. onResume then sets its real state from
		// LogicMain.signed.
		super.initTitleViews();
		textTitle.setText(R.string.title_text_personal);
		ibtnLeft.setVisibility(View.VISIBLE);
		ibtnRight.setVisibility(View.VISIBLE);
		ibtnLeft.setBackgroundResource(R.drawable.title_ibtn_edit);
		ibtnRight.setBackgroundResource(R.drawable.title_ibtn_beans);
	}

	@Override
	protected void initContentViews() {
		// Binds the header and list views. Photo taps, item clicks, context menus and scrolls all
		// go to this activity.
		super.initContentViews();

		userInfo = (ViewGroup) findViewById(R.id.person_center_top);
		userPhoto = (ImageView) findViewById(R.id.user_info_userphoto);
		userName = (TextView) findViewById(R.id.user_info_username);
		userSex = (TextView) findViewById(R.id.user_info_sex);
		commentSumNum = (TextView) findViewById(R.id.user_info_sum_comment_num);
		healthBeansNum = (TextView) findViewById(R.id.user_info_health_beans_num);
		signatureText = (TextView) findViewById(R.id.user_info_signature);
		radioGroup = (RadioGroup) findViewById(R.id.person_center_radiogroup);
		rbLeft = (RadioButton) findViewById(R.id.person_center_tabgroup_tab_left);
		listView = (WaderListView) findViewById(R.id.person_center_listview);
		ibtnShowTop = (ImageButton) findViewById(R.id.person_center_ibtn_showtop);

		// 头像
		userPhoto.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		listView.setFootBgDrawableRes(R.drawable.person_center_listview_item_bg);
		listView.setOnItemClickListener(this);
		listView.setOnCreateContextMenuListener(this);
		listView.setOnScrollListener(this);
		ibtnShowTop.setOnClickListener(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// A menu is built only on the letters tab, and only for real rows. A position equal to the
		// list size is the footer and gets no items.
		switch (checkedTab) {
		case TAB_RIGHT:
			AdapterView.AdapterContextMenuInfo contextInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			if (contextInfo.position < myLetterList.size()) {
				menu.setHeaderTitle(R.string.person_center_my_letter_manageTitle);
				menu.add(0, 1, 0, R.string.person_center_my_letter_check);
				menu.add(0, 2, 0, R.string.person_center_del);
			}
		default:
			break;
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		position = info.position;
		Letter letter = myLetterList.get(position);

		switch (item.getItemId()) {
		case 1:
			Intent intent = new Intent(this, MyLetterDetailActivity.class);
			// Setting news to "0" marks the letter as read in the list before the detail opens.
			myLetterList.get(position).setNews("0");
			letterAdapter.notifyDataSetChanged();
			intent.putExtra("hasLetterId", true);
			intent.putExtra("id", letter.getId());
			intent.putExtra("touid", letter.getTouid());
			intent.putExtra("name", letter.getUname());
			startActivity(intent);
			break;
		case 2:
			deleteLetter(letter.getId(), LogicMain.user.getId());
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Clears the spinner and the footer left by the previous tab before the new tab's adapter
		// is set.
		closeLoadingBar();// 这样可以去掉等待的进度条
		listView.hideFooter();// 先把footer隐藏起来
		switch (checkedId) {
		case R.id.person_center_tabgroup_tab_left:
			checkedTab = TAB_LEFT;
			if (myQuestionList == null) {
				myQuestionList = new ArrayList<Question>();
			}
			// A new adapter is built over the kept list each time, so returning to a tab shows its
			// loaded pages without fetching again.
			questionAdapter = new MyQuestionApdater(this, myQuestionList, false);
			listView.setAdapter(questionAdapter);

			// Only an empty list starts a fetch, and it uses the stored page number, which is
			// still 1 if nothing has arrived.
			if (myQuestionList.size() <= 0) {
				getData(LogicMain.user.getId(), "mine", myQuestionPageNo,
						pageCount, true);
			}

			break;
		case R.id.person_center_tabgroup_tab_middle:
			checkedTab = TAB_MIDDLE;
			if (myCommentList == null) {
				myCommentList = new ArrayList<Comment>();
			}
			commentAdapter = new MyCommentQuesionAdapter(this, myCommentList);
			listView.setAdapter(commentAdapter);

			if (myCommentList.size() <= 0) {
				getVoteData(LogicMain.user.getId(), commentPageNo, pageCount,
						true);
			}
			break;
		case R.id.person_center_tabgroup_tab_right:
			checkedTab = TAB_RIGHT;
			if (myLetterList == null) {
				myLetterList = new ArrayList<Letter>();
			}
			letterAdapter = new MyLetterApdater(this, myLetterList);
			listView.setAdapter(letterAdapter);

			if (myLetterList.size() <= 0) {
				getLetterData(LogicMain.user.getId(), letterPageNo, pageCount,
						true);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View convertView,
			int position, long id) {
		super.onItemClick(adapterView, convertView, position, id);
		if (adapterView.getId() == R.id.person_center_listview) {
			switch (checkedTab) {
			case TAB_LEFT:
				if (listView.hasFooter() && position >= myQuestionList.size()
						&& isLeftLastPage == false) {
					listView.showFooter(listView.loadingLayout);
					nextPage();
				} else if ((listView.hasFooter() && position < myQuestionList
						.size())
						|| (listView.hasFooter() == false)) {
					myQuestionList.get(position).setNews("0");
					questionAdapter.notifyDataSetChanged();

					Question question = myQuestionList.get(position);
					selectedQuestion = question;
					setBundle(selectedQuestion, bundle);

					Intent intent = new Intent(this, QuestionVoteActivity.class);
					intent.putExtra("question", bundle);
					intent.putExtra("title", R.string.title_text_my_question);
					startActivity(intent);
				}
				break;
			case TAB_MIDDLE:
				if (listView.hasFooter()
						&& position >= myCommentList.size()
						&& isMidLastPage == false) {
					listView.showFooter(listView.loadingLayout);
					nextPage();
				} else if ((listView.hasFooter() && position < myCommentList
						.size())
						|| (listView.hasFooter() == false)) {
					comment = myCommentList.get(position);
					setCommentBundle(comment, bundle);
					Intent intent = new Intent(this, CommentVoteActivity.class);
					intent.putExtra("title", R.string.title_text_my_point);
					intent.putExtra("comment", bundle);
					startActivity(intent);
				}
				break;
			case TAB_RIGHT:
				if (listView.hasFooter() && position >= myLetterList.size()
						&& isRightLastPage == false) {
					listView.showFooter(listView.loadingLayout);
					nextPage();
				} else if (position < myLetterList.size()) {
					myLetterList.get(position).setNews("0");
					letterAdapter.notifyDataSetChanged();
					Intent intent = new Intent(this,
							MyLetterDetailActivity.class);
					intent.putExtra("hasLetterId", true);
					intent.putExtra("touid", myLetterList.get(position)
							.getTouid());
					intent.putExtra("name", myLetterList.get(position)
							.getUname());
					intent.putExtra("id", myLetterList.get(position).getId());
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Copies the question fields that QuestionVoteActivity reads from the "question" extra.
	 * Clearing first drops keys left from an earlier item.
	 */
	private void setBundle(Question question, Bundle bundle) {
		bundle.clear();
		bundle.putString("id", question.getId());
		bundle.putString("uid", question.getUid());
		bundle.putString("vid", question.getVoteid());
		bundle.putString("nickname", question.getNickname());
		bundle.putString("img", question.getImg());
		bundle.putString("sorttext", question.getSort());
		bundle.putString("text", question.getText());
		bundle.putString("vote0", question.getVote0());
		bundle.putString("vote1", question.getVote1());
		bundle.putString("vote2", question.getVote2());
		bundle.putString("votes", question.getVotes());
	}

	/**
	 * Fills the same keys from a Comment, with the comment's query as "text", and adds "type".
	 */
	private void setCommentBundle(Comment comment, Bundle bundle) {
		bundle.clear();
		bundle.putString("id", comment.getId());
		bundle.putString("img", comment.getImg());
		bundle.putString("sorttext", comment.getSort());
		bundle.putString("text", comment.getQuery());
		bundle.putString("vote0", comment.getVote0());
		bundle.putString("vote1", comment.getVote1());
		bundle.putString("vote2", comment.getVote2());
		bundle.putString("votes", comment.getVotes());
		bundle.putString("type", comment.getType());
	}

	@Override
	protected void doLeftButtonAction() {
		super.doLeftButtonAction();
		Intent intent = new Intent(this, UserInfoEditActivity.class);
		startActivityForResult(intent, REQUEST_CODE_FOR_USER_EDIT);
	}

	@Override
	protected void doRightButtonAction() {
		super.doLeftButtonAction();
		sign(LogicMain.user.getId());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstVisibleItemPosition = firstVisibleItem;
		lastVisibleItemPosition = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (firstVisibleItemPosition == 0) {
			if (userInfo.getVisibility() == View.GONE) {
				ibtnShowTop.setVisibility(View.VISIBLE);
			}
		} else {
			ibtnShowTop.setVisibility(View.GONE);
			userInfo.setVisibility(View.GONE);
		}
		// 当滚动到最后一行，并且不是最后一页就显示
		switch (checkedTab) {
		case TAB_LEFT:
			// Example: with 10 questions and the footer at index 10, first 5 and visible 6 give
			// 11, which is greater than 10, so the next-page row is shown.
			if (lastVisibleItemPosition > myQuestionList.size()
					&& isLeftLastPage == false) {
				listView.showFooter(listView.nextPageLayout);
			}
			break;
		case TAB_MIDDLE:
			if (lastVisibleItemPosition > myCommentList.size()
					&& isMidLastPage == false) {
				listView.showFooter(listView.nextPageLayout);
			}
			break;
		case TAB_RIGHT:
			if (lastVisibleItemPosition > myLetterList.size()
					&& isRightLastPage == false) {
				listView.showFooter(listView.nextPageLayout);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() { // 避免重复点击
		super.onResume();
		if (LogicMain.signed == false) // 如果没有签到
		{
			ibtnRight.setOnClickListener(this);
			ibtnRight.setBackgroundResource(R.drawable.title_ibtn_beans);
			ibtnRight.setEnabled(true);
		} else {
			ibtnRight.setOnClickListener(null);
			ibtnRight.setBackgroundResource(R.drawable.title_beans_getted_icon);
			ibtnRight.setEnabled(false);
		}
	}

	@Override
	protected void doClickAction(View v) {
		super.doClickAction(v);
		switch (v.getId()) {
		case R.id.popup_for_takephoto_ibtn_new:
			popupWindow.dismiss();
			startCamera();
			break;
		case R.id.popup_for_takephoto_ibtn_select:
			popupWindow.dismiss();
			selectPicture();
			break;
		case R.id.popup_for_takephoto_ibtn_cancel:
			popupWindow.dismiss();
			break;
		case R.id.person_center_ibtn_showtop:
			// Scrolls the list back to the top and shows the header again.
			listView.scrollTo(0, 0);
			ibtnShowTop.setVisibility(View.GONE);
			userInfo.setVisibility(View.VISIBLE);
			break;

		case R.id.user_info_userphoto:
			showPopupWindowForPhoto();
			break;
		}
	}

	/**
	 * A new popup is built on each photo tap, and the popupWindow field points to the latest one,
	 * which doClickAction dismisses.
	 */
	private void showPopupWindowForPhoto() {
		popupWindow = new PopupWindow(this);
		ViewGroup popupContent = (ViewGroup) getLayoutInflater().inflate(
				R.layout.ask_popup_for_takephoto_layout, null);
		popupWindow.setContentView(popupContent);
		popupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupContent.findViewById(R.id.popup_for_takephoto_ibtn_new)
				.setOnClickListener(this);
		popupContent.findViewById(R.id.popup_for_takephoto_ibtn_select)
				.setOnClickListener(this);
		popupContent.findViewById(R.id.popup_for_takephoto_ibtn_cancel)
				.setOnClickListener(this);
		popupWindow.setAnimationStyle(R.style.PopupBottomAnimation);
		popupWindow.showAtLocation((View) findViewById(R.id.person_center_layout),
				Gravity.BOTTOM, 0, 0);
	}

	// 照相
	private void startCamera() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File externalDir = Environment.getExternalStorageDirectory();
			File myDir = new File(externalDir, "/DCIM/Camera");
			myDir.mkdirs();
			String mDirectoryname = externalDir.toString() + "/DCIM/Camera";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-hhmmss",
					Locale.SIMPLIFIED_CHINESE);

			tempfile = new File(mDirectoryname,
					sdf.format(new Date()) + ".jpg");
			// Any file already at that name is deleted, so the decode reads only what the camera
			// writes.
			if (tempfile.isFile()) {
				tempfile.delete();
			}
			Uri imageFile = Uri.fromFile(tempfile);
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes into tempfile, so onActivityResult reads the
			// file and not the returned intent.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFile);
			startActivityForResult(cameraIntent, REQUEST_CODE_FOR_START_CAMERA);
		} else {
			ToastUtils.showToastShort(this, "no sd card");
		}
	}

	/** 选择图像 */
	private void selectPicture() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*"); /* 选择图片 */
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, REQUEST_CODE_FOR_SELECT_PICTURE);
		} catch (Exception e) {
			Log.d("PersonalActivity", "select Picture exception: "
					+ e.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_FOR_USER_EDIT) {
				showUserInfo(LogicMain.user);
				ShareDataUtils.make(this).setSharedStringData("user_json",
						LogicMain.user.toJsonString());
			} else {
				// The old bitmap is recycled unless the user holds it as the face. Then it stays
				// alive for the user.
				if (myBitmap != null) {
					// a photo that became the user's face is still shown and kept
					if (myBitmap != LogicMain.user.getFaceBitMaP()) {
						myBitmap.recycle();
					}
					myBitmap = null;
				}
				ContentResolver resolver = getContentResolver();
				// Both sources are downscaled through ImageUtil.getSizedBitmap to a 100 by 100
				// target before upload.
				int width = 100;
				int height = 100;

				if (requestCode == REQUEST_CODE_FOR_SELECT_PICTURE) {
					// A picker result without data cannot give a Uri, so the attempt is dropped
					// with a failure toast.
					if (data == null) {
						ToastUtils.showToastShort(this, R.string.operate_fail);
						return;
					}
					photoUri = data.getData();
					try {
						InputStream in = resolver.openInputStream(photoUri);
						myBitmap = ImageUtil
								.getSizedBitmap(width, height, in);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (requestCode == REQUEST_CODE_FOR_START_CAMERA) {
					// No camera file was set, so there is nothing to decode.
					if (tempfile == null) {
						ToastUtils.showToastShort(this, R.string.operate_fail);
						return;
					}
					myBitmap = ImageUtil.getSizedBitmap(width, height,
							tempfile.getPath());
				}

				// A failed decode restores the header from the user, because the bitmap it showed
				// may have just been recycled. Nothing is uploaded.
				if (myBitmap == null) {
					// the earlier photo may be recycled: the user's own face is shown again
					showUserInfo(LogicMain.user);
					ToastUtils.showToastShort(this, R.string.operate_fail);
				} else {
					userPhoto.setImageBitmap(myBitmap);
					submitFace(LogicMain.user.getId(), myBitmap);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放占用的图片资源
		int size;
		Bitmap temp;
		if (myQuestionList != null) {
			size = myQuestionList.size();
			for (int i = 0; i < size; i++) {
				temp = myQuestionList.get(i).getImgBitMaP();
				if (temp != null) {
					temp.recycle();
				}
			}
		}

		if (myCommentList != null) {
			size = myCommentList.size();
			for (int i = 0; i < size; i++) {
				temp = myCommentList.get(i).getImgBitMaP();
				if (temp != null) {
					temp.recycle();
				}
			}
		}

		if (myLetterList != null) {
			size = myLetterList.size();
			for (int i = 0; i < size; i++) {
				temp = myLetterList.get(i).getFaceBitMaP();
				if (temp != null) {
					temp.recycle();
				}
			}
		}

		if (faceImageBean != null) {
			temp = faceImageBean.getImgBitMaP();
			if (temp != null) {
				temp.recycle();
			}
		}

	}
}
