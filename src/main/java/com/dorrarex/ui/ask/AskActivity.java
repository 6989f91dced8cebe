/*
 * Lets a logged-in user write a question of up to 140 characters, attach a photo from the camera
 * or the gallery, pick one of seven categories, and post everything as a multipart POST. onCreate
 * either fetches example hints or rotates through the ones already cached in LogicMain. Clicks go
 * through doClickAction to the photo popup, to AskSortActivity for the category, or to
 * submitQuestion. onActivityResult stores the category or decodes and saves the image, and
 * handleJsonData dispatches each server reply by its type. After a successful post, the activity
 * either opens AskResultActivity directly or shares first, and weiboHandler opens
 * AskResultActivity afterwards.
 */
package com.dorrarex.ui.ask;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrarex.LogicMain;
import com.dorrarex.R;
import com.dorrarex.bean.AskExampleJson;
import com.dorrarex.bean.ResultJson;
import com.dorrarex.ui.BaseFootActivity;
import com.dorrarex.ui.login.LoginActivity;
import com.dorrarex.utils.FileUtil;
import com.dorrarex.utils.StringUtil;
import com.calrator.wader.struct.diyclasses.RequestParams;
import com.calrator.wader.struct.threadpool.request.Request;
import com.calrator.wader.struct.utils.ImageUtil;
import com.calrator.wader.struct.utils.ToastUtils;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AskActivity extends BaseFootActivity {
	private final static String TAG = "AskActivity";
	
	private final int TEXT_MAX_LENGTH = 140;	//文本输入框最大长度
	/**
	 * These three codes tell onActivityResult which launched activity is answering.
	 */
	private final int REQUEST_CODE_FOR_CATEGORY = 444444;
	private final int REQUEST_CODE_FOR_START_CAMERA = 6666;
	private final int REQUEST_CODE_FOR_SELECT_PICTURE = 8888;
	private Uri photoUri;//照片的URI路径
	/**
	 * Path of the downscaled copy saved in onActivityResult; this file, not the original photo, is
	 * what gets uploaded, and submit refuses while it is null or empty.
	 */
	private String picPath;
	
	private Request request;
	private AskExampleJson askExampleJson;
	private String askContent;
	private ResultJson resultJson;
	
	private PopupWindow popupWindow;	//取照片的弹出框
	private ImageView imageView;	//存放照片所在控件
	private Bitmap myBitmap; //照片bitmap
	private File tempfile;  //保存相机照的缓存图片
	
	private EditText questionContent;	//问题内容
	private TextView categoryText;		//类别文本
	
	/**
	 * Index i matches grid position i returned by AskSortActivity, whose icon array also has seven
	 * entries.
	 */
	private final String[] categoryTexts = new String[] {
			 "偏方秘方","美容美体", "女性健康", "相益相克", "减肥健身", "孕产育儿", "男性保健"};
	
	/**
	 * Stays "" until a category is chosen, then holds "1" to "7" (position plus one).
	 */
	private String sortId = "";
	
	/**
	 * -1 means no category chosen yet; submitQuestion refuses to send while it stays -1.
	 */
	private int selectedSortPosition = -1;
	
	@Override
	protected void handleJsonData(Object json) {
		super.handleJsonData(json);
		// A null reply only shows a toast, whichever request it came from.
		if (null != json) {
			if (json instanceof AskExampleJson) {
				handleAskExampleJsonData(json);
			} else if (json instanceof ResultJson) {
				Log.d(TAG, ((ResultJson) json).getData());
				handleAskQuestionJsonData(json);
			}
			
		} else {
			// 提示获取的数据为空
			ToastUtils.showToastShort(AskActivity.this,
					R.string.ask_data_null);
		}
	}
	
	
	private void handleAskExampleJsonData(Object json) {
		askExampleJson = (AskExampleJson) json;
		// Only a non-empty list replaces the cache; otherwise LogicMain.askExamples keeps its old
		// value, so a later onCreate fetches again if it was still null.
		if ( askExampleJson.getData() != null &&  askExampleJson.getData().size() > 0) {
			LogicMain.askExamples = askExampleJson.getData();
			// The first example becomes the hint, and later visits rotate from here via
			// curExample.
			questionContent.setHint(LogicMain.askExamples.get(0));
			int size = LogicMain.askExamples.size();
			for (int i = 0; i < size; i++) {
				Log.d(TAG, "范例" + i + ": " +  LogicMain.askExamples.get(i) );
			}
		}

	}
	
	/**
	 * 获取提问范例数据
	 */	
	private void getData() {
		// The reply comes back through handler to handleJsonData, which recognises it by its
		// AskExampleJson type.
		request = new Request(
				"http://service.example/hslj/query/clue", handler);
		request.setBean(AskExampleJson.class);
		request.sendRequest(this);
	}
	
	
	private void handleAskQuestionJsonData(Object json) {
		resultJson = (ResultJson) json;
		// Success is judged only by the code string "200"; any other code shows the send-failure
		// toast.
		if (resultJson.getCode().equals("200")) {
			Log.d(TAG, "ask success");
			// When the user came from "ask" or auto-share is off, the result screen opens at once,
			// and the return skips the share step.
			if (LogicMain.userFrom.equalsIgnoreCase("ask") || !LogicMain.askAutoShare) {
				Intent intent = new Intent(AskActivity.this, AskResultActivity.class);
				startActivity(intent);
				finish();
				return;
			}
			
			if (LogicMain.userFrom.equalsIgnoreCase("qq")) {
				ToastUtils.showToastShort(this, R.string.sharing_to_qq);				
			} else if (LogicMain.userFrom.equalsIgnoreCase("sina")){
				ToastUtils.showToastShort(this, R.string.sharing_to_sina);
			}
			// The share text embeds the submitted question, and the saved picture goes along with
			// it.
			String shareContent = getString(R.string.ask_weibo_share,askContent);
			// weiboHandler gets the share outcome, and it is the step that opens the result screen
			// on this path.
			share2Weibo(weiboHandler, shareContent, picPath);
		
		} else {
			ToastUtils.showToastShort(this,
					R.string.ask_send_fail);
		}
	
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.ask_layout);
		setSelectedTabPosition(1);
		isTopActivity = true;
        // The first visit fetches examples; later visits advance curExample so each visit shows a
        // different hint. questionContent must already be bound here.
        if (LogicMain.askExamples == null) {
        	getData();
        } else {
        	LogicMain.curExample++;
        	// The modulo wraps the counter, e.g. curExample 4 with 3 examples gives index 1.
        	int index = LogicMain.curExample % LogicMain.askExamples.size();
        	questionContent.setHint( LogicMain.askExamples.get(index));
        }
	}

	/**
	 * 初始化头部控件
	 */
	@Override
	protected void initTitleViews() {
		super.initTitleViews();
        textTitle.setText(R.string.title_text_ask);
	}

	@Override
	protected void initContentViews() {
		super.initContentViews();
		categoryText = (TextView) findViewById(R.id.ask_selected_category_text);
		questionContent = (EditText) findViewById(R.id.ask_edittext_question_content);
		imageView = (ImageView) findViewById(R.id.ask_ibtn_getphoto);
		imageView.setOnClickListener(this);
		questionContent.setFilters(new InputFilter[] {new InputFilter.LengthFilter(TEXT_MAX_LENGTH)});//设置文本输入限制
		
		//获得当前输入框输入的内容长度
		questionContent.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String mText = questionContent.getText().toString().trim();
				// The LengthFilter already stops input at TEXT_MAX_LENGTH; this only warns once
				// the trimmed text reaches it.
				if (mText.length()>=TEXT_MAX_LENGTH) {
					ToastUtils.showToastShort(AskActivity.this, R.string.beyond_limit_max_text_num);
				}
			}
		});
		
		// The photo, category and submit views all use this activity as listener, so their clicks
		// arrive in doClickAction.
		findViewById(R.id.ask_select_category).setOnClickListener(this);
		findViewById(R.id.ask_ibtn_submit).setOnClickListener(this);
	}

	@Override
	protected void doClickAction(View v) {
		super.doClickAction(v);
		switch (v.getId()) {
		case R.id.ask_ibtn_getphoto:
			 showPopupWindowForPhoto(); //获取照片按钮被按下		
			break;	
		case R.id.ask_select_category://选择提问类别
			startActivityForResult(new Intent(this, AskSortActivity.class),
						REQUEST_CODE_FOR_CATEGORY);
			break;
		case R.id.ask_ibtn_submit:
			// A guest is sent to LoginActivity; this screen is not finished, so the typed text is
			// still there on return.
			if (LogicMain.hasLogin) {
				// askContent is kept in a field because the share text after a successful post is
				// built from it.
				askContent = StringUtil.filterEnter2Blank(questionContent.getText().toString()).trim();
				submitQuestion(LogicMain.user.getId(), askContent, sortId, picPath);
			} else {
				startActivity(new Intent(AskActivity.this, LoginActivity.class));
			}
			
			
			break;	
		// The popup buttons get this activity as listener in showPopupWindowForPhoto, and each
		// dismisses the popup before acting.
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
		}
		
	}
	
	
	
	
	/**
	 * 显示获取图片弹出框
	 */
	private void showPopupWindowForPhoto(){		
		// A new popup is built on every tap and anchored to the bottom of the root layout; being
		// focusable lets it take key input such as back.
		popupWindow = new PopupWindow(this);
		ViewGroup	popupContent = (ViewGroup) getLayoutInflater().inflate(R.layout.ask_popup_for_takephoto_layout, null);

		popupWindow.setContentView(popupContent);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupContent.findViewById(R.id.popup_for_takephoto_ibtn_new).setOnClickListener(this);
		popupContent.findViewById(R.id.popup_for_takephoto_ibtn_select).setOnClickListener(this);
				popupContent.findViewById( R.id.popup_for_takephoto_ibtn_cancel).setOnClickListener(this);

		popupWindow.setAnimationStyle(R.style.PopupBottomAnimation);
		popupWindow.showAtLocation((View) findViewById(R.id.ask_acitivity_layout), Gravity.BOTTOM, 0, 0); 
	}


	/**
	 * 启动摄像头
	 */
	private void startCamera(){
		 // Without mounted external storage the camera is not started, because the photo file has
		 // to live there.
		 if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			 File externalDir = Environment.getExternalStorageDirectory();
			 File myDir = new File(externalDir, "/DCIM/Camera"); 
			 myDir.mkdirs();
			 String mDirectoryname = externalDir.toString()+"/DCIM/Camera";
			 // The name has a date and a 12-hour time down to the second, so the same name can
			 // come up again; an existing file is deleted before use.
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-hhmmss",Locale.SIMPLIFIED_CHINESE);//设置时间格式
			 tempfile = new File(
					 mDirectoryname,
					 sdf.format(new Date())+".jpg");
			 
			 if (tempfile.isFile()) {
				 tempfile.delete();
			 }
			 Uri imageFile = Uri.fromFile(tempfile);
			 Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
			 // EXTRA_OUTPUT makes the camera write the full image to tempfile, which
			 // onActivityResult decodes later.
			 cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFile);
			 startActivityForResult(cameraIntent, REQUEST_CODE_FOR_START_CAMERA);
		 	} else {
		 		ToastUtils.showToastShort(this, "no sd card");
		 	}
			
	}
	
	/**
	 * 选择图片 
	 */
	private void selectPicture() {
		try { 
			 // The picked image's Uri comes back in onActivityResult and is read through the
			 // ContentResolver; launch errors, such as no app to handle the intent, are only
			 // logged.
			 Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
			 intent.setType("image/*"); 
			 intent.addCategory(Intent.CATEGORY_OPENABLE);
			 startActivityForResult(intent, REQUEST_CODE_FOR_SELECT_PICTURE);
			} catch (Exception e) {
				Log.d(TAG, "select Picture exception: " + e.toString());
		}
	}

	

	private void submitQuestion(String uid, String content, String sortId, String picPath) {
		
		// The checks run in the order picture, category, text; the first one missing shows its
		// toast and nothing is sent.
		if (picPath == null || picPath.equals("")) {
			ToastUtils.showToastShort(this, R.string.ask_not_picture);
			return;
		}

		if (selectedSortPosition == -1) {
			ToastUtils.showToastShort(this, R.string.ask_not_category);
			return;
		}

		if  (content == null || content.equals("")) {
			ToastUtils.showToastShort(this, R.string.ask_not_question);
			return;
		}

		showLoadingBar();
		RequestParams params = new RequestParams();
		params.add("uid", uid);
		params.add("text", content);
		params.add("sort", sortId);
		params.add("img", "android.gif", "application/octet-stream", picPath);		
		// This local request hides the field, so the field still refers to the example-fetch
		// request.
		Request request = new Request(
				"http://service.example/hslj/query/post", handler);
		request.setParams(params);
		request.setBean(ResultJson.class);
		request.setRequestType("POST");
		request.sendRequest(this);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the previous picture and category stay.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_FOR_CATEGORY) {
				selectedSortPosition = data.getIntExtra("position", -1);
				// A valid position sets both label and id, e.g. position 2 shows "女性健康" and sends
				// sort "3"; a position out of range leaves them as they were, though
				// selectedSortPosition still takes the value.
				if (selectedSortPosition >= 0 && selectedSortPosition < 7) {
					categoryText.setText(categoryTexts[selectedSortPosition]);
					sortId = String.valueOf((selectedSortPosition + 1));
				}
				
			} else {
				imageView.setImageResource(R.drawable.ask_iv_img);
				if (myBitmap != null) {
					myBitmap.recycle();
					myBitmap = null;
				}
		
				ContentResolver resolver = getContentResolver();
				if (requestCode == REQUEST_CODE_FOR_SELECT_PICTURE) {		
					if (data == null) {
						ToastUtils.showToastShort(this, R.string.operate_fail);
						return;
					}
					photoUri = data.getData();
					try {
						InputStream in = resolver.openInputStream(photoUri);
						// Any error while opening or decoding is caught, leaving myBitmap null so
						// the check below shows the failure toast.
						myBitmap = ImageUtil.getSizedBitmap(320, 480, in);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (requestCode == REQUEST_CODE_FOR_START_CAMERA) {
					if (tempfile == null) {
						ToastUtils.showToastShort(this, R.string.operate_fail);
						return;
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 4 decodes every fourth pixel in each direction, e.g.
					// 4000x3000 becomes 1000x750, a sixteenth of the memory.
					options.inSampleSize = 4;
					myBitmap = BitmapFactory.decodeFile(tempfile.getPath(),options);  
				}
				
				if (myBitmap == null) {
					ToastUtils.showToastShort(this, R.string.operate_fail);
				} else {
					imageView.setImageBitmap(myBitmap);
					// The displayed bitmap is saved under a dated name, and that path is what
					// submitQuestion uploads.
					picPath = FileUtil.saveBitmap("/sdcard/DorraRexLunJian/askImg/",StringUtil.getDatedFName("img"),myBitmap);
					Log.d(TAG, "img Path: " + picPath);
				}
			}
		}
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// Recycling frees the bitmap's pixel memory once the screen is gone.
		if (myBitmap != null) {
			myBitmap.recycle();
			myBitmap = null;
		}
	}
	
	/**
	 * 分享微博回调处理handler
	 */
	private Handler weiboHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both outcomes (1 for success, 2 for failure, going by the logs) close the loading
			// bar and open the result screen, passing msg.what as "result".
			closeLoadingBar();
			switch(msg.what){
			case 1:
				Log.d(TAG, "share success");
				break;
			case 2:
				Log.d(TAG, "share fail");
				break;
			}
			Intent intent = new Intent(AskActivity.this, AskResultActivity.class);
			intent.putExtra("result", msg.what);
			startActivity(intent);
			finish();
		}
	};

}
