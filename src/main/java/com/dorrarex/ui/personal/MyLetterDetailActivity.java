/*
 * Shows one conversation between the signed-in user and another user, loads its message history
 * and sends new messages. When the intent asks for it, onCreate requests the history by id, and
 * sendLetter posts new text. Both replies come back through handleJsonData, which routes each one
 * by its bean type. History is appended to tList, which letterDetailAdapter also holds, and a
 * PicMappingRequest then fills in pictures. A sent message is added locally only after the server
 * answers with code "200". tList and the adapter must exist from initContentViews before any reply
 * is handled.
 */
package com.dorrarex.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorrarex.LogicMain;
import com.dorrarex.R;
import com.dorrarex.adapter.LetterDetailAdapter;
import com.dorrarex.bean.ResultJson;
import com.dorrarex.bean.Talking;
import com.dorrarex.bean.TalkingList;
import com.dorrarex.ui.BaseFootActivity;
import com.dorrarex.utils.StringUtil;
import com.calrator.wader.struct.diyclasses.OnAdapterViewItemInnerViewClickListener;
import com.calrator.wader.struct.diyclasses.RequestParams;
import com.calrator.wader.struct.threadpool.request.PicMappingRequest;
import com.calrator.wader.struct.threadpool.request.Request;
import com.calrator.wader.struct.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 通信详细记录
 * 
 */
public class MyLetterDetailActivity extends BaseFootActivity implements OnAdapterViewItemInnerViewClickListener{
	private final String TAG="LetterDetailActivity";
	private ResultJson resultJson;
	private ListView listView;
	private LetterDetailAdapter letterDetailAdapter;
	private ImageView sendBtn;
	private EditText contentEditText;
	private Request request;
	private String name;
	private String uid;
	private String touid;
	/**
	 * Holds the text of the message being sent, so that refresh can append it once the server
	 * confirms.
	 */
	private String contentText;
	private TalkingList talkingListJson;
	private List<Talking> tList;
	private PicMappingRequest mappingRequest;
	/**
	 * The item from the most recent inner-view click, which the copy menu item reads.
	 */
	private Talking talking;
    /**
     * Used both as the hard cap in the input filter and as the limit for the warning toast.
     */
    private final int TEXT_MAX_LENGTH = 140;
    private Boolean hasLetterId=false;

	
	/*
	 * hasLetterId 为 true 时，用传入的 ID 去请求该信件的记录
	 * 
	 * */
 	
	@Override
	protected void handleJsonData(Object jsonObject) {
		super.handleJsonData(jsonObject);
		// A null reply is treated as a parse failure, and a reply of any other type is ignored.
		if (jsonObject!=null) {
			if (jsonObject instanceof TalkingList) {
				handleTalkingJsonData(jsonObject);
			}else if (jsonObject instanceof ResultJson) {
				refresh(jsonObject);
			}
		}else{
			Log.d(TAG, "json parse error");
			ToastUtils.showToastShort(this, R.string.net_error);
		}
	}
	
	/**
	 * On code "200", builds the sent message locally instead of reloading the history. The time is
	 * in seconds as a string, so 12345678 ms becomes "12345".
	 */
	private void refresh(Object jsonObject) {
		resultJson = (ResultJson)jsonObject;
		if (resultJson.getCode().equals("200")) {
			Talking t= new Talking();
			t.setCdate(System.currentTimeMillis()/1000+"");
			t.setText(contentText);
			t.setUid(LogicMain.user.getId());
			t.setFaceBitMaP(LogicMain.user.getFaceBitMaP());
			t.setFace(LogicMain.user.getFace());
			tList.add(t);
			// Setting the same adapter again rebuilds the list so the new row shows up, since
			// notifyDataSetChanged is not called here.
			listView.setAdapter(letterDetailAdapter);
			// Scrolls to the newest row: with 5 messages this selects index 4.
			listView.setSelection(tList.size()-1);
			contentEditText.setText("");
			ToastUtils.showToastShort(this, R.string.person_center_my_letter_send_success);
		}else {
			ToastUtils.showToastShort(this, R.string.person_center_my_letter_send_faild);
		}
	}

	/**
	 * Appends to tList rather than replacing it, so every history reply adds rows. The picture
	 * mapping then runs asynchronously and reports back through showPicListener.
	 */
	private void handleTalkingJsonData(Object jsonObject) {
		talkingListJson = (TalkingList)jsonObject;
		if (talkingListJson.getData()!=null) {
			Log.d(TAG, "列表获取成功");
			List<Talking> data = talkingListJson.getData();
			tList.addAll(data);
			letterDetailAdapter.notifyDataSetChanged();
			mappingRequest = new PicMappingRequest();
			mappingRequest.setHandler(getPicHandler);
			mappingRequest.setListener(showPicListener);
			mappingRequest.mappingPic(talkingListJson);
		}else {
			Log.d(TAG, "列表数据为空");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.my_letter_detail_layout);
		// History is loaded only when this flag is true; otherwise the screen starts empty and is
		// used only for sending.
		hasLetterId = getIntent().getBooleanExtra("hasLetterId", false);
		if (hasLetterId) {
			String id = getIntent().getStringExtra("id");
			Log.i(TAG, "id="+id);
			getData(id, true);
		}
		name = getIntent().getStringExtra("name");
		String tempStr = getString(R.string.title_text_talk_with_someone, new Object[]{name});
		SpannableString msp = new SpannableString(tempStr);
		// Colors from index 1 to length minus 3, leaving the first character and the last three
		// plain. The formatted title must be at least four characters long for the span range to
		// be valid.
		msp.setSpan(new ForegroundColorSpan(Color.rgb(52, 32, 6)),1,tempStr.length()-3,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textTitle.setText(msp);
		touid = getIntent().getStringExtra("touid");
		// send goes ahead only if both uid and touid are non-empty.
		uid = LogicMain.user.getId();
		Log.i(TAG, "touid="+touid);
		setSelectedTabPosition(4);
	}
	
	@Override
	protected void initTitleViews() {
		super.initTitleViews();
		ibtnLeft.setVisibility(View.GONE);
		ibtnRight.setVisibility(View.GONE);
	}

	@Override
	protected void initContentViews() {
		super.initContentViews();
		
		listView = (ListView)findViewById(R.id.person_center_letter_detail_listView);
		contentEditText = (EditText)findViewById(R.id.person_center_letter_detail_content);
		sendBtn = (ImageView)findViewById(R.id.person_center_letter_detail_imgBtn);
		sendBtn.setOnClickListener(this);
		// The adapter keeps this same list object, so add and addAll on tList are what it
		// displays.
		tList = new ArrayList<Talking>();
		letterDetailAdapter = new LetterDetailAdapter(this, tList);
		listView.setAdapter(letterDetailAdapter);
		letterDetailAdapter.setInnerViewClickListener(this);
		
		contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TEXT_MAX_LENGTH)});
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override 
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The check uses trimmed text, so leading or trailing spaces do not count
					// toward the warning. The filter stops input beyond 140, so the toast fires on
					// any change that leaves exactly 140 trimmed characters.
					String textStr = contentEditText.getText().toString().trim();
					if(textStr.length() >= TEXT_MAX_LENGTH){
						ToastUtils.showToastShort(MyLetterDetailActivity.this, R.string.beyond_limit_max_text_num);
					}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * The TalkingList bean makes handleJsonData route the reply to handleTalkingJsonData.
	 */
	private void getData(String id ,boolean showLoading) {
		if (showLoading) {showLoadingBar(); }
		RequestParams params = new RequestParams();
		params.add("id", id);
		request = new Request("http://api.letters.example/hslj/msg/get", handler);
		request.setParams(params);
		request.setBean(TalkingList.class);
		request.sendRequest(this);		
	}
	
	@Override
	protected void doClickAction(View v) {
		super.doClickAction(v);
		if (v.getId() == R.id.person_center_letter_detail_imgBtn) {
			send();
		}
	}

	private void send() {
		// contentText is stored before the request is sent because refresh reads it later. It
		// passes through filterEnter2Blank and is then trimmed.
		contentText = StringUtil.filterEnter2Blank(contentEditText.getText().toString()).trim();
		Log.d(TAG,uid+"$$$$$$$$$$$$"+touid);
		if (TextUtils.isEmpty(contentText)) {
			ToastUtils.showToastShort(this, R.string.person_center_ma_letter_content);
		}else {
			// If either id is missing, nothing is sent and no message is shown.
			if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(touid)) {
				sendLetter(uid,touid,contentText,true);
			}
		}
	}
	
	/**
	 * The ResultJson bean makes handleJsonData route the reply to refresh.
	 */
	private void sendLetter(String uid, String touid, String text, boolean showLoading) {
		if (showLoading) {showLoadingBar();	}
		RequestParams params = new RequestParams();
		params.add("uid", uid);
		params.add("touid", touid);
		params.add("text", text);
		request = new Request("http://api.letters.example/hslj/msg/post", handler);
		request.setParams(params);
		request.setBean(ResultJson.class);
		request.sendRequest(this);		
	}

	@Override
	public void doClickAction(View view, int position, Object obj) {
		// Stored for every clicked view so the context menu can copy this item's text.
		this.talking = (Talking)obj;
		if (view.getId() == R.id.my_letter_detail_pic) {
			Log.i(TAG,"Imageview click");
			Intent intent = new Intent(MyLetterDetailActivity.this, UserInfoActivity.class);
			intent.putExtra("uid", talking.getUid());
			startActivity(intent);
		}else {
			// This only registers the context menu on the view; the menu itself appears on a later
			// long press.
			view.setOnCreateContextMenuListener(this);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(R.string.person_center_my_letter_manage);
		// Item id 1 is the only id onContextItemSelected handles.
		menu.add(0, 1, 0, R.string.person_center_my_letter_copy);
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Copies the text of talking, the item from the last inner click, to the clipboard.
		case 1:	Log.e(TAG, talking.getText());
				ClipboardManager cbm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
				cbm.setText(talking.getText());
				break;
		}
		return super.onContextItemSelected(item);
	}
	
	
    /**
     * Receives the mapping request's handler messages and ignores them all.
     */
    private Handler getPicHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
    };
	
    private Handler showPicListener = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only code 1000 refreshes the list so that mapped pictures appear; any other code is
			// only logged.
			int what = msg.what;
			Log.d(TAG, ""+msg.obj);
			switch (what) {
			case 1000:
				if (letterDetailAdapter != null) {
					letterDetailAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
    };

}
