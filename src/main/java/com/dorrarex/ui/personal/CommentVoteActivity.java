/*
 * Shows one voted comment at the top, with its neutral count, support and oppose percentages and
 * vote total, and below it a paged list of votes under two tabs: all votes, and votes that carry a
 * comment. Each tab keeps its own list, page number, server total and last-page flag, and
 * switching tabs swaps in an adapter over that tab's list. Each page request records which tab
 * asked for it before its response goes to the inherited handler. handleJsonData then appends the
 * parsed VoteList to that tab's list, updates the footer and starts mapping the page's pictures.
 * The comment arrives in a Bundle extra, and the activity closes itself if that Bundle or the
 * title extra is missing.
 */
package com.dorrarex.ui.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorrarex.LogicMain;
import com.dorrarex.R;
import com.dorrarex.adapter.CommentVoteAdapter;
import com.dorrarex.bean.Comment;
import com.dorrarex.bean.Vote;
import com.dorrarex.bean.VoteList;
import com.dorrarex.ui.BaseFootActivity;
import com.dorrarex.ui.diyview.WaderListView;
import com.dorrarex.utils.OnAdapterViewItemInnerViewClickListener;
import com.dorrarex.utils.PercentageComputer;
import com.calrator.wader.struct.diyclasses.RequestParams;
import com.calrator.wader.struct.threadpool.request.PicMappingRequest;
import com.calrator.wader.struct.threadpool.request.Request;
import com.calrator.wader.struct.utils.ToastUtils;

import java.util.ArrayList;

public class CommentVoteActivity extends BaseFootActivity implements
		RadioGroup.OnCheckedChangeListener, AbsListView.OnScrollListener {

	private final String TAG = "CommentVoteActivity";

	private ImageView commentImage;
	private TextView commentSort;
	private TextView commentText;
	private TextView supportPercent;// 支持率
	private TextView opposePercent;// 反对率
	private TextView neutralNum;// 中立人数
	private TextView voteSumNum;// 总投票数

	private RadioGroup radioGroup;
	private RadioButton rbRight;
	private WaderListView listView;
	private ImageButton ibtnShowTop;
	private ViewGroup topInfo;

	// 数据相关
	private CommentVoteAdapter adapter;
	private VoteList listJson;
	private Request request;
	private PicMappingRequest mappingRequest;
	private ArrayList<Vote> allList;//所有
	private ArrayList<Vote> commentList;// 带评论的投票列表
	/**
	 * Server-reported totals for each tab, compared with the list sizes to decide whether the last
	 * page has been reached.
	 */
	private int leftTotal;
	private int rightTotal;
	/**
	 * Highest page already appended for each tab; it starts at 1 and only moves on when a later
	 * page arrives.
	 */
	private int pageNoAll = 1;
	private int pageCount = 10;
	private int pageNoComment = 1;
	/**
	 * Values sent as the reply parameter: ALL asks for every vote, HAVE_COMMENT only for votes
	 * with a comment.
	 */
	private final String ALL = "0";
	private final String HAVE_COMMENT = "1";
	/**
	 * True while the all-votes tab is shown; paging and the picture listeners use it to pick the
	 * tab's list.
	 */
	private boolean checkedLeft = false;
	private boolean pageForLeft;// 正在处理的一页是否为全部投票标签所要
	private Bundle bundle;
	private Comment comment;
	private String voteAttitude;// 支持反对或中立
	private boolean isLeftLastPage = false;
	private boolean isRightLastPage = false;
	/**
	 * Set after a successful share, so later presses of the share button only show a toast.
	 */
	private boolean shared = false;
	private int firstVisibleItemPosition;
	/**
	 * One past the index of the last visible row, as computed in onScroll.
	 */
	private int lastVisibleItemPosition;

	/**
	 * Appends a received page to the list of the tab that asked for it. The page counter is raised
	 * only if the list already held rows, because page 1 is already the stored number when the
	 * first page arrives. Example: pageNoAll is 1 and allList is empty; page 1 adds 10 rows and
	 * pageNoAll stays 1. nextPage then asks for page 2, and when it arrives the size of 10 raises
	 * pageNoAll to 2. With a total of 25, the list reaches 25 after page 3, so the tab is marked
	 * last and the footer shows the last-page layout.
	 */
	@Override
	protected void handleJsonData(Object obj) {
		super.handleJsonData(obj);
		if (obj != null) {
			listJson = (VoteList) obj;
			if (listJson.getData() != null) {
				if (pageForLeft) {
					if (allList.size() > 0)
						pageNoAll++;
					leftTotal = Integer.valueOf(listJson.getTotal());
					allList.addAll(listJson.getData());
					if (allList.size() < leftTotal) {
						isLeftLastPage = false;
						listView.hideFooter();
					} else {
						isLeftLastPage = true;
						if (listView.hasFooter()) {
							listView.showFooter(listView.lastPageLayout);
						}
					}
				} else {
					if (commentList.size() > 0)
						pageNoComment++;
					rightTotal = Integer.valueOf(listJson.getTotal());
					commentList.addAll(listJson.getData());
					if (commentList.size() < rightTotal) {
						isRightLastPage = false;
						listView.hideFooter();
					} else {
						isRightLastPage = true;
						if (listView.hasFooter()) {
							listView.showFooter(listView.lastPageLayout);
						}
					}
				}
				// A new PicMappingRequest loads this page's pictures and reports to the listener
				// of the tab that owns the page.
				adapter.notifyDataSetChanged();
				mappingRequest = new PicMappingRequest();
				mappingRequest.setHandler(getPicHandler);
				if (pageForLeft) {
					mappingRequest.setListener(showPicListenerLeft);
				} else {
					mappingRequest.setListener(showPicListenerRight);
				}
				mappingRequest.mappingPic(listJson);
			} else {
				// A response without a data list, like a null one, only shows a network error and
				// leaves counters and lists unchanged.
				ToastUtils.showToastShort(this, R.string.net_error);
			}
		} else {
			ToastUtils.showToastShort(this, R.string.net_error);
		}
	}

	/**
	 * Shows the loading bar and builds the vote list request for one page of one comment;
	 * onCheckedChanged is one place that closes the bar again.
	 */
	private void getData(String commentId, final String reply, int count, int page) {
		showLoadingBar();
		RequestParams params = new RequestParams();
		params.add("qid", commentId);
		params.add("reply", reply);
		params.add("count", count + "");
		params.add("page", page + "");
		// The page goes to the tab that asked for it, whichever tab is shown when it arrives.
		request = new Request("http://mapi.example/hslj/vote/list", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// reply is captured per request, so pageForLeft is set from the request itself
				// just before the inherited handler processes its response.
				pageForLeft = ALL.equals(reply);
				handler.handleMessage(msg);
			}
		});
		request.setParams(params);
		request.setBean(VoteList.class);
		request.sendRequest(this);
	}

	private void nextPage() {
		if (checkedLeft) {
			// Page 1 was loaded when the tab was opened, so the first call here asks for page 2.
			// The number moves on when the page arrives, so a failed page is asked for again.
			getData(comment.getId(), ALL, pageCount, pageNoAll + 1);
		} else {
			// When the all-votes tab is not active, paging only goes on if the comment tab's
			// button is the checked one.
			if (radioGroup.getCheckedRadioButtonId() == R.id.question_vote_tabgroup_tab_right) {
				getData(comment.getId(), HAVE_COMMENT, pageCount,
						pageNoComment + 1);
			}
		}
	}
	
	/**
	 * 列表项头像点击，跳转到用户信息
	 * 
	 */
	private OnAdapterViewItemInnerViewClickListener onItemViewInnerViewClickListener = new OnAdapterViewItemInnerViewClickListener() {

		// Only taps on the avatar view are handled; obj is the row's Vote, and its uid is passed
		// to UserInfoActivity.
		@Override
		public void doClickAction(View view, int pos, Object obj) {
			switch (view.getId()) {
			case R.id.comment_vote_listview_item_photo:
				Vote item = (Vote)obj;
				Intent intent = new Intent(CommentVoteActivity.this,UserInfoActivity.class);
				intent.putExtra("uid", item.getUid());
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Copies the Bundle's fields into a fresh Comment, replacing "_s." with "_l." in the image
	 * URL, and maps type "0", "1" and "2" to the neutral, support and oppose labels that the share
	 * text uses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.question_vote_layout);
		setSelectedTabPosition(4);
		comment = new Comment();
		bundle = getIntent().getBundleExtra("comment");
		if (bundle != null) {
			comment.setId(bundle.getString("id"));// id
			Log.d(TAG, "commentId: " + comment.getId());
			String imgUrl = bundle.getString("img");
			if (imgUrl != null && !imgUrl.equals("")) {
				imgUrl = imgUrl.replace("_s.", "_l.");
			}
			comment.setImg(imgUrl);
			comment.setSort(bundle.getString("sorttext"));// 分类
			comment.setText(bundle.getString("text"));// 问题
			comment.setVote0(bundle.getString("vote0"));
			comment.setVote1(bundle.getString("vote1"));
			comment.setVote2(bundle.getString("vote2"));
			comment.setVotes(bundle.getString("votes"));
			String type = bundle.getString("type");
			comment.setType(type);
			if (type.equals("0")) {
				voteAttitude = "中立";
			} else if (type.equals("1")) {
				voteAttitude = "支持";
			} else if (type.equals("2")) {
				voteAttitude = "反对";
			}
			// setCommentLayout and the radio button below use view fields that initContentViews
			// assigns, so those fields must already be set here.
			setCommentLayout(comment);
			mappingRequest = new PicMappingRequest();
			mappingRequest.setHandler(getPicHandler);
			mappingRequest.setListener(showQuestionPicListener);
			mappingRequest.mappingPic(comment);
			// Checking the comment tab fires onCheckedChanged, which creates the adapter and
			// requests page 1 of the votes with comments.
			rbRight.setChecked(true);
		} else {
			Log.d(TAG, "传过来的问题为空");
			finish();
		}
	}

	/**
	 * PercentageComputer turns the support and oppose counts into two strings, index 0 for support
	 * and 1 for oppose; the neutral and total counts go into formatted string resources.
	 */
	private void setCommentLayout(Comment comment) {
		commentSort.setText(comment.getSort());
		commentText.setText(comment.getText());
		String[] votePercent = PercentageComputer.computePercentage(
				comment.getVote1(), comment.getVote2());
		neutralNum
				.setText(getString(R.string.vote_result_neutral_num, comment.getVote0()));
		supportPercent.setText(votePercent[0]);
		opposePercent.setText(votePercent[1]);
		voteSumNum.setText(getString(R.string.vote_result_sum, comment.getVotes()));
	}

	/**
	 * The title is a string resource id passed as an int extra; -1 means it is missing, and the
	 * activity closes. The right button becomes the share button, hidden when the user came from
	 * "ask".
	 */
	@Override
	protected void initTitleViews() {
		super.initTitleViews();
		int title = getIntent().getIntExtra("title", -1);
		if (title != -1) {
			textTitle.setText(title);
			ibtnRight.setBackgroundResource(R.drawable.title_ibtn_share);
			if (LogicMain.userFrom.equalsIgnoreCase("ask")) {
				ibtnRight.setVisibility(View.GONE);
			}else{
				ibtnRight.setVisibility(View.VISIBLE);
			}
		} else {
			finish();
		}
	}

	@Override
	protected void initContentViews() {
		super.initContentViews();
		commentImage = (ImageView) findViewById(R.id.question_info_photo);
		commentSort = (TextView) findViewById(R.id.question_info_category_text);
		commentText = (TextView) findViewById(R.id.question_info_content);
		supportPercent = (TextView) findViewById(R.id.question_info_support_percent_text);
		opposePercent = (TextView) findViewById(R.id.question_info_oppose_percent_text);
		voteSumNum = (TextView) findViewById(R.id.question_info_comment_sum_num);
		neutralNum = (TextView) findViewById(R.id.question_info_comment_neutral_num);

		topInfo = (ViewGroup) findViewById(R.id.question_vote_top);
		radioGroup = (RadioGroup) findViewById(R.id.question_vote_radiogroup);
		rbRight = (RadioButton) findViewById(R.id.question_vote_tabgroup_tab_right);
		listView = (WaderListView) findViewById(R.id.question_vote_listview);
		ibtnShowTop = (ImageButton) findViewById(R.id.question_vote_ibtn_showtop);

		commentImage.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);

		listView.setFootBgDrawableRes(R.drawable.person_center_listview_item_bg);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		ibtnShowTop.setOnClickListener(this);
		
	}
	
	/**
	 * Given to every PicMappingRequest as its handler but does nothing; the listener handlers
	 * below act on the results.
	 */
	private Handler getPicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * 全部投票回调
	 */
	private Handler showPicListenerLeft = new Handler() {

		// Refreshes only while the all-votes tab is shown, since the current adapter then wraps
		// allList; message 1000 is the signal these listeners act on.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000 && checkedLeft) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 带评论的回调
	 */
	private Handler showPicListenerRight = new Handler() {

		// Same as the all-votes listener, but only while the comment tab is shown.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000 && !checkedLeft) {
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * 问题图片回调
	 */
	private Handler showQuestionPicListener = new Handler() {

		// Sets the header picture only once the mapping has put a bitmap on the comment.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000 && comment.getImgBitMaP()!=null) {
				commentImage.setImageBitmap(comment.getImgBitMaP());
			}
		}
	};

	/**
	 * Each switch builds a new adapter over the chosen tab's list. The lists themselves are kept
	 * between switches, so returning to a tab shows what was already loaded, and page 1 is fetched
	 * only when that list is empty. The loading bar and footer are reset first, because they may
	 * still reflect the other tab.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		closeLoadingBar();
		listView.hideFooter();
		if (checkedId == R.id.question_vote_tabgroup_tab_left) {
			checkedLeft = true;
			if (allList == null) {
				allList = new ArrayList<Vote>();
			}
			adapter = new CommentVoteAdapter(this, allList);
			adapter.setOnItemViewClickListener(onItemViewInnerViewClickListener);
			listView.setAdapter(adapter);
			if (allList.size() <= 0) {
				pageNoAll = 1;
				getData(comment.getId(), ALL, pageCount, pageNoAll);
			}
		} else if (checkedId == R.id.question_vote_tabgroup_tab_right) {
			checkedLeft = false;
			if (commentList == null) {
				commentList = new ArrayList<Vote>();
			}
			adapter = new CommentVoteAdapter(this, commentList);
			adapter.setOnItemViewClickListener(onItemViewInnerViewClickListener);
			listView.setAdapter(adapter);
			if (commentList.size() <=0 ) {
				pageNoComment = 1;
				getData(comment.getId(), HAVE_COMMENT, pageCount,
						pageNoComment);
			}
		}
	}

	/**
	 * Positions below adapter.getCount() are vote rows; a position at or beyond it is the footer
	 * row, which loads the next page unless the tab is at its last page.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View viewItem, int position,
			long id) {
		super.onItemClick(parent, viewItem, position, id);
		if (parent.getId() == R.id.question_vote_listview) {
			if(position < adapter.getCount()){
				Vote clickItem = (Vote) adapter.getItem(position);
				// 标记为已读
				clickItem.setIsnew("1");
				adapter.notifyDataSetChanged();
				// Opens a private letter to the voter, except for rows without a uid and the
				// user's own votes.
				if (clickItem.getUid() != null && !clickItem.getUid().equals(LogicMain.user.getId())) {
					Intent intent = new Intent(this, MyLetterDetailActivity.class);
					intent.putExtra("touid", clickItem.getUid());
					intent.putExtra("name", clickItem.getUname());
					startActivity(intent);
				}
			}else{
				if(checkedLeft){
					if(listView.hasFooter() && position >= allList.size() && !isLeftLastPage){
						listView.showFooter(listView.loadingLayout);
						//下一页
						nextPage();
					}
				}else{
					if(listView.hasFooter() && position >= commentList.size() && !isRightLastPage){
						listView.showFooter(listView.loadingLayout);
						//下一页
						nextPage();
					}
				}
			}
		}
	}

	/**
	 * Until a share has succeeded, this builds the text from the comment and the attitude label
	 * and sends it with the cached picture path from a background thread; weiboHandler receives
	 * the result.
	 */
	@Override
	protected void doRightButtonAction() {
		super.doLeftButtonAction();
		if(!shared){
			showLoadingBar();
			new Thread(){
				@Override
				public void run() {
					String shareContent = getString(R.string.vote_weibo_share, comment.getText(), voteAttitude);
					share2Weibo(weiboHandler, 
							shareContent, comment.getPicCachePath("img"));
				}
			}.start();
		}else{
			ToastUtils.showToastShort(this, R.string.has_shared);
		}
	}
	
	/**
	 * 微博分享的回调
	 */
	private Handler weiboHandler = new Handler() {

		// Closes the loading bar for any result; only what 1 sets shared, with a toast chosen by
		// the login source, while 2 only logs.
		@Override
		public void handleMessage(Message msg) {
			closeLoadingBar();
			switch (msg.what) {
			case 1:
				Log.d(TAG, "share success");
				shared = true;
				if (LogicMain.userFrom.equalsIgnoreCase("qq")) {
					ToastUtils.showToastShort(CommentVoteActivity.this, R.string.share_to_qq_success);
				}else if(LogicMain.userFrom.equalsIgnoreCase("sina")){
					ToastUtils.showToastShort(CommentVoteActivity.this, R.string.share_to_sina_success);
				}
				break;
			case 2:
				Log.d(TAG, "share fail");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The photo opens ImageActivity with the comment's image URL; the show-top button brings back
	 * the header and hides itself.
	 */
	@Override
	protected void doClickAction(View view) {
		super.doClickAction(view);
		switch (view.getId()) {
		case R.id.question_info_photo:
			Intent intent = new Intent(this, ImageActivity.class);
			intent.putExtra("imgUrl", comment.getImg());
			startActivity(intent);
			break;
		case R.id.question_vote_ibtn_showtop:
			topInfo.setVisibility(View.VISIBLE);
			ibtnShowTop.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Example: firstVisibleItem 5 with 6 visible rows gives 11, one past row 10; with 10 votes
	 * loaded, row 10 is the footer.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItemPosition = firstVisibleItem;
		this.lastVisibleItemPosition = firstVisibleItem + visibleItemCount;
	}

	/**
	 * At the top of the list the show-top button appears only if the header was hidden, and
	 * scrolling away hides both. When lastVisibleItemPosition passes the loaded count, the footer
	 * row is on screen and shows the next-page prompt unless the tab is at its last page.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(firstVisibleItemPosition == 0){
			if(topInfo.getVisibility() == View.GONE){
				ibtnShowTop.setVisibility(View.VISIBLE);
			}
		}else{
			ibtnShowTop.setVisibility(View.GONE);
			topInfo.setVisibility(View.GONE);
		}
		if(checkedLeft){
			// 如果列表的实际长度超过当前请求到的list列表的长度，且没有到达最后一页，就显示下一页提示
			if(lastVisibleItemPosition > allList.size() && !isLeftLastPage){
				listView.showFooter(listView.nextPageLayout);
			}
		}else{
			if(lastVisibleItemPosition > commentList.size() && !isRightLastPage){
				listView.showFooter(listView.nextPageLayout);
			}
		}
	}

	/**
	 * Recycles each vote's face bitmap in both lists; rows without a bitmap are skipped, and a
	 * list is still null if its tab was never opened.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (allList != null) {
			int size = allList.size();
			for(int i=0;i<size; i++){
				Bitmap temp = allList.get(i).getFaceBitMaP();
				if(temp!=null){
					temp.recycle();
				}
			}
		}
		if(commentList != null){
			int size = commentList.size();
			for(int i=0; i<size; i++){
				Bitmap temp =  commentList.get(i).getFaceBitMaP();
				if(temp != null){
					temp.recycle();
				}
			}
		}
	}
}
