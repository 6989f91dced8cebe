/*
 * Shows one question with its vote counts and percentages, plus two tabs of votes: all votes and
 * votes with comments. Each tab has its own list, page counter, total and last-page flag. Picking
 * a tab swaps in a new adapter over that tab's list and fetches page 1 only if the list is empty;
 * later pages load when the footer row is tapped. Every list reply is tagged with the tab that
 * asked for it, so refresh appends to that tab's list even after a switch and then loads that
 * page's pictures. Starring a vote posts it as best and redraws the list when the post succeeds.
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
import com.dorrarex.bean.Question;
import com.dorrarex.bean.ResultJson;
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

/**
 * 投票详情Activity
 */
public class QuestionVoteActivity extends BaseFootActivity
                        implements RadioGroup.OnCheckedChangeListener, AbsListView.OnScrollListener {
    private final String TAG = "QuestionVoteActivity";
    private Request request;
    private PicMappingRequest mappingRequest;
    /**
     * Built in onCreate from the "question" bundle; its id keys every list request, and its text
     * and cached picture feed sharing.
     */
    private Question question ;
    private Bundle bundle;
    private ImageView questionImage;
    private TextView questionSort;
    private TextView questionText;
    
    private TextView neutralNum;
    private TextView supportPercent;
    private TextView opposePercent;
    private TextView voteSumNum;
    
    private RadioGroup radioGroup;
    private RadioButton rbRight;
    
    private WaderListView listView;
    private CommentVoteAdapter adapter;
    /**
     * Reply to a best-vote post; only its code is checked.
     */
    private ResultJson resultJson; 
    //投票列表数据
    private VoteList listJson; 
    //全部评论数据
    private ArrayList<Vote> allList;
    //有评论数据
    private ArrayList<Vote> commentList;
    
    private ViewGroup topInfo;
    
    
    /**
     * These are the reply values sent with each list request; getData compares the reply to ALL to
     * decide which tab a response belongs to.
     */
    private final String ALL = "0"; //全部
    private final String HAVE_COMMENT = "1"; //有评论
    
    //下一页取得数据页号
    private int pageNoAll = 1;
    //单页数据数量
    private int pageCount = 10;
    
    /**
     * Number of the last page added to commentList. Like pageNoAll, it stays 1 after the first
     * page and rises by one with each later page, so nextPage asks for pageNoComment + 1.
     */
    private int pageNoComment = 1;
    
    //第一个和最后一个可见项的位置
    private int firstVisibleItemPosition;
    /**
     * Set by onScroll to first plus visible count, which is one past the last visible row.
     */
    private int lastVisibleItemPosition;
    
    //是否选中全部评论
    private boolean checkedLeft = false;
    //正在处理的一页是否为全部评论标签所要
    private boolean pageForLeft;
    
    /**
     * Server totals for each tab, re-read from every page and compared with the list size to set
     * the last-page flags.
     */
    private int leftTotal ;
    private int rightTotal;
    
    /**
     * Once set, the footer no longer offers or loads more pages for that tab.
     */
    private boolean isLeftLastPage = false ;
    private boolean isRightLastPage = false;
    
    /**
     * Shown only when the list sits at the top and the question header is hidden.
     */
    private ImageButton ibtnShowTop;
    
    /**
     * Set by weiboHandler after a successful share; it blocks a second share on this screen.
     */
    private boolean shared = false;
    
    /**
     * Two reply types arrive here: a ResultJson from sendVoteBest, and anything else, which is
     * treated as a vote page. A null reply from either only toasts a network error.
     */
    @Override
    protected void handleJsonData(Object object) {
    	super.handleJsonData(object);

        if(object != null){
            if(object instanceof ResultJson){
            	//设置最佳评论的结果
                resultJson = (ResultJson) object;
                // Only code "200" counts as success; the star flag was already set on the Vote
                // before the post, so the redraw shows it.
                if(resultJson.getCode().equals("200")){
                	adapter.notifyDataSetChanged();
                }
                else{
                	//服务器操作失败
                    ToastUtils.showToastShort(this, R.string.net_error);
                }
            }
            else{
            	// Any reply that is not a ResultJson is cast to VoteList in refresh, so another
            	// bean type would throw ClassCastException.
            	refresh(object);
            }
        }
        else{
            ToastUtils.showToastShort(this, R.string.net_error);
        }
    }
    //刷新界面
    private void refresh(Object object){   
    	listJson = (VoteList) object;
        Log.d(TAG, "投票列表获取成功");
 
        if(listJson.getData() != null){
        	
        	// The tab that sent the request gets the page, whichever tab is selected when it
        	// arrives.
        	if(pageForLeft){
        		// The counter moves only when the list already has rows. Page 1 leaves pageNoAll
        		// at 1 and page 2 moves it to 2, so the counter always names the last page added.
        		if (allList.size() > 0) {
        			pageNoAll ++;
        		}

        		// A non-numeric total throws NumberFormatException.
        		leftTotal = Integer.valueOf(listJson.getTotal());
        		allList.addAll(listJson.getData());
        		
        		// With a total of 23 and 10 per page: after pages 1 and 2 the list holds 20 < 23,
        		// so more remain. After page 3 it holds 23, which marks the last page and shows
        		// the last-page footer.
        		if (allList.size() < leftTotal) {
        			
        			isLeftLastPage = false ;
        			listView.hideFooter();
        			
				}else {
					isLeftLastPage = true ;// 最后一页
					if (listView.hasFooter()) {
						listView.showFooter(listView.lastPageLayout);
					}
				}
 
        	}else {
        		// Same counting as the left tab, applied to commentList and pageNoComment.
        		if (commentList.size() > 0) {
        			pageNoComment ++;
        		}
        		rightTotal =  Integer.valueOf(listJson.getTotal());
        		commentList.addAll(listJson.getData());
        		if (commentList.size() < rightTotal) {
        			
        			isRightLastPage = false;//非最后一页
        			listView.hideFooter();
        			
				}else {
					isRightLastPage = true;// 最后一页

					if (listView.hasFooter()) {
						listView.showFooter(listView.lastPageLayout);
					}
				}
 
			}
        	// Redraws the current adapter. The page may belong to the other tab, whose list is
        	// still filled for when that tab is shown again.
        	adapter.notifyDataSetChanged();

			// A fresh request per page; its listener matches the page's tab, so completion redraws
			// only while that tab is still selected.
			mappingRequest = new PicMappingRequest();
			mappingRequest.setHandler(getPicHandler);
			if (pageForLeft) {
				mappingRequest.setListener(showPicListenerLeft);

			} else {
				mappingRequest.setListener(showPicListenerRight);
			}

			mappingRequest.mappingPic(listJson);
        } 
        else{
            // An empty data field leaves counters, totals and flags unchanged, so the same page
            // can be asked for again.
            ToastUtils.showToastShort(this, R.string.commentvote_list_fail);
        }
    }
    
    /**
     * Only logs; the picture results are acted on by the listener handlers below.
     */
    private Handler getPicHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "图片");

        }
    };
    
    //全部评论列表图片加载完成
    private Handler showPicListenerLeft = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only message 1000 triggers a redraw, and only while the left tab is selected,
            // because only then is the adapter over allList.
            if(msg.what == 1000){
            	if (checkedLeft) {
					adapter.notifyDataSetChanged();
				}
            }
        }
    };
    
    //有评论列表图片加载完成
    private Handler showPicListenerRight = new Handler(){
        // Mirror of the left listener, redrawing only while the comment tab is shown.
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1000){
            	if (!checkedLeft) {
					adapter.notifyDataSetChanged();
				}

            }
        }
    };
    //问题图片
    private Handler showQuestionPicListener = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1000){
            	
            	// The bitmap may still be absent after message 1000, so it is checked before use.
            	if (question.getImgBitMaP() != null) {
                	questionImage.setImageBitmap(question.getImgBitMaP());
    			}
                
            }
        }
    }; 

    //获取投票列表
    private void getData(String qid, final String reply, int count, int page){
        // Loads one page of votes: reply picks the tab (ALL or HAVE_COMMENT), count is the page
        // size and page is the 1-based page number.
        showLoadingBar();
        RequestParams params = new RequestParams();
        params.add("qid", qid);
        params.add("reply", reply);
        params.add("count", String.valueOf(count));
        params.add("page", String.valueOf(page));

        request = new Request("http://mapi.app-service.example/hslj/vote/list", new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Uses the final reply captured for this request, set just before the reply is
                // forwarded, so refresh files the page under the tab that asked.
                pageForLeft = ALL.equals(reply);
                handler.handleMessage(msg);
            }
        });
        request.setParams(params);
        request.setBean(VoteList.class);
        // Each call overwrites request, so the field refers only to the latest request.
        request.sendRequest(this);
    }
    
    //设置为最佳
    private void sendVoteBest(String id, String uid){
        // Posts the vote id and its author's uid; handleJsonData expects the ResultJson reply.
        showLoadingBar();
        RequestParams params = new RequestParams();
        params.add("id", id);
        params.add("uid", uid);
        
        request = new Request("http://mapi.app-service.example/hslj/vote/best", handler);
        request.setParams(params);
        request.setBean(ResultJson.class);
        request.sendRequest(this);
    }
    
    //发送下一页请求
    private void nextPage(){
    	// The left branch relies on checkedLeft, while the right branch re-reads the radio group;
    	// with neither tab checked, nothing is sent.
    	if(checkedLeft){
        	// The page number moves forward when the page arrives, so a failed page is asked for
        	// again. Pages start at 1.
            getData(question.getId(), ALL, pageCount, pageNoAll + 1);

    	}else if(radioGroup.getCheckedRadioButtonId() == R.id.question_vote_tabgroup_tab_right){

        	getData(question.getId(), HAVE_COMMENT, pageCount, pageNoComment + 1);

    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewRes(R.layout.question_vote_layout);
        setSelectedTabPosition(4);
        //创建问题对象
        question = new Question();
        //获取上个Activity传送过来的问题
        bundle = getIntent().getBundleExtra("question");
        // Without the question bundle the screen closes, since every request needs the question
        // id.
        if(bundle != null){
            question.setId(bundle.getString("id"));
            
            Log.d(TAG, "questionId: "+question.getId());
            
            String imgUrl = bundle.getString("img");
            
            if (imgUrl != null && !imgUrl.equals("")) {
                // Every "_s." in the image URL becomes "_l."; the picture request and
                // ImageActivity both use the rewritten URL.
                imgUrl = imgUrl.replace("_s.", "_l.");
			}

            
            question.setImg(imgUrl);
            question.setSort(bundle.getString("sorttext"));
            question.setText(bundle.getString("text"));
            question.setVote0(bundle.getString("vote0"));
            question.setVote1(bundle.getString("vote1"));
            question.setVote2(bundle.getString("vote2"));
            question.setVotes(bundle.getString("votes"));
            
            setQuestionLayout(question);
            
            //异步获取问题图片位图
            mappingRequest = new PicMappingRequest();
            mappingRequest.setHandler(getPicHandler);
            mappingRequest.setListener(showQuestionPicListener);
            // Loaded in the background; showQuestionPicListener puts the bitmap into
            // questionImage.
            mappingRequest.mappingPic(question);
            
            // If the right tab was not yet checked, this fires onCheckedChanged, which sets up the
            // comment list and requests its page 1.
            rbRight.setChecked(true);

        }
        else{
            Log.d(TAG, "传过来的问题为空");
            finish();
        }
    }
    
    private void setQuestionLayout(Question question){
        questionSort.setText(question.getSort());
        questionText.setText(question.getText());
        	// Takes vote1 and vote2; the first result goes to the support text and the second to
        	// the oppose text. vote0 is shown as a raw neutral count and votes as the sum.
        	String votePercent[] = PercentageComputer.computePercentage(question.getVote1(), question.getVote2());
        	neutralNum.setText(getString(R.string.vote_result_neutral_num,question.getVote0()));
            supportPercent.setText(votePercent[0]);
            opposePercent.setText(votePercent[1]);
            voteSumNum.setText(getString(R.string.vote_result_sum,question.getVotes()));
    }

    @Override
    protected void initTitleViews() {
        super.initTitleViews();
        // The title must arrive as a string resource id in the "title" extra; without it (-1) the
        // screen closes.
        int title = getIntent().getIntExtra("title", -1);
        if(title != -1){
            textTitle.setText(title);
            //设置右上按钮
            ibtnRight.setBackgroundResource(R.drawable.title_ibtn_share);
            //免登陆，隐藏分享按钮
            if(LogicMain.userFrom.equalsIgnoreCase("ask")){
            	// Users whose userFrom is "ask" in any case get no share button; every other value
            	// shows it.
            	ibtnRight.setVisibility(View.GONE);
            } else {
                ibtnRight.setVisibility(View.VISIBLE);
            }
        }
        else{
            finish();
        }
        
    }

    @Override
    protected void initContentViews() {
        super.initContentViews();
        questionImage = (ImageView) findViewById(R.id.question_info_photo);
        questionSort = (TextView) findViewById(R.id.question_info_category_text);
        questionText= (TextView) findViewById(R.id.question_info_content);
        supportPercent = (TextView)findViewById(R.id.question_info_support_percent_text);
        opposePercent = (TextView)findViewById(R.id.question_info_oppose_percent_text);
        voteSumNum = (TextView)findViewById(R.id.question_info_comment_sum_num);
        neutralNum = (TextView)findViewById(R.id.question_info_comment_neutral_num);
        
        topInfo = (ViewGroup) findViewById(R.id.question_vote_top);
        radioGroup = (RadioGroup) findViewById(R.id.question_vote_radiogroup);
        rbRight = (RadioButton) findViewById(R.id.question_vote_tabgroup_tab_right);
        
        listView = (WaderListView) findViewById(R.id.question_vote_listview);
        
        ibtnShowTop = (ImageButton) findViewById(R.id.question_vote_ibtn_showtop);
        
        // This activity is the click, checked-change, item-click and scroll listener, handled by
        // doClickAction, onCheckedChanged, onItemClick and the scroll callbacks.
        questionImage.setOnClickListener(this);
        
        radioGroup.setOnCheckedChangeListener(this);
        
        listView.setFootBgDrawableRes(R.drawable.person_center_listview_item_bg);
        listView.setOnItemClickListener(this);
        
        listView.setOnScrollListener(this); 
        
        ibtnShowTop.setOnClickListener(this);

    }
    //切换全部评论/有评论列表
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A switch drops any loading bar and footer left from the other tab; a request still in
        // flight for that tab still lands in its own list.
        closeLoadingBar();
        listView.hideFooter();
        if(checkedId == R.id.question_vote_tabgroup_tab_left){
        	checkedLeft = true;
        	if(allList == null){
		        //创建空列表
	            allList = new ArrayList<Vote>();
	        }
        	// A new adapter is built on every switch, but over the retained list, so returning to
        	// a tab shows its loaded pages without asking again. Only an empty list resets the
        	// counter and fetches page 1.
        	adapter = new CommentVoteAdapter(this, allList); 
            adapter.setOnItemViewClickListener(onItemViewInnerViewClickListener);
            
            listView.setAdapter(adapter);
            if(allList.size()<= 0){
            	pageNoAll = 1;
                getData(question.getId(), ALL, pageCount, pageNoAll);
            }
        }
        else if (checkedId == R.id.question_vote_tabgroup_tab_right) {
        	checkedLeft = false;
        	if(commentList == null){
        		//创建空列表
        		commentList = new ArrayList<Vote>();
        	}
        	adapter = new CommentVoteAdapter(this, commentList); 
            adapter.setOnItemViewClickListener(onItemViewInnerViewClickListener);
            
            listView.setAdapter(adapter);
            if(commentList.size()<= 0){
            	pageNoComment = 1;
                getData(question.getId(), HAVE_COMMENT, pageCount, pageNoComment);
            }
		}
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        super.onItemClick(adapterView, itemView, position, id);

        if (adapterView.getId() == R.id.question_vote_listview) {
            // Positions below the adapter count are votes; anything at or beyond it is the footer
            // row.
            if(position < adapter.getCount()){  
                Vote u = (Vote) adapter.getItem(position);
                //设置用户是否已读标志为已读
                u.setIsnew("1");
                //刷新列表
                adapter.notifyDataSetChanged();
                //跳转到该用户私信列表                 
                if(u.getUid() != null && !u.getUid().equals(LogicMain.user.getId())){
                	// Reached only for another user's vote with a uid; tapping your own vote just
                	// marks it read.
                	Intent intent = new Intent(QuestionVoteActivity.this, MyLetterDetailActivity.class);
    	            intent.putExtra("touid", u.getUid());
    	            intent.putExtra("name", u.getUname());
    	            startActivity(intent);
                }
            }else{
            	if (checkedLeft) {
					
                	// More loads only when a footer exists, the tap is past the list's rows and
                	// the tab is not on its last page; the loading footer stays until refresh
                	// replaces it.
                	if (listView.hasFooter() && position >= allList.size()  && !isLeftLastPage) {
                        //显示加载框
    					listView.showFooter(listView.loadingLayout);
                        nextPage();
                    }
				}else {
					
                	if (listView.hasFooter() && position >= commentList.size() &&  !isRightLastPage) {
                        //显示加载框
    					listView.showFooter(listView.loadingLayout);
                        nextPage();
                    }
				}

            }
            
        	
        }

    }

    @Override
    protected void doRightButtonAction() {
    	super.doLeftButtonAction();
		// After one successful share, further taps only toast.
		if (shared) {
			ToastUtils.showToastShort(this, R.string.has_shared);
		} else {
			showLoadingBar();
			// The share runs on a new thread; its result returns through weiboHandler, which
			// closes the loading bar.
			new Thread() {
				@Override
				public void run() {
					// 分享微博
					String shareContent = getString(R.string.ask_weibo_share,
							question.getText());

					// The picture is passed as the cached file path of the question's "img"
					// picture.
					share2Weibo(QuestionVoteActivity.this.weiboHandler,
							shareContent, question.getPicCachePath("img"));
				};
			}.start();
		}
        
    }
    private Handler weiboHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			closeLoadingBar();
			// Code 1 means success and code 2 failure; failure only logs and leaves shared false,
			// so sharing can be tried again.
			switch (msg.what) {
			case 1:
				shared = true;
				Log.d(TAG, "share success");
				// The success toast depends on userFrom; any value other than these two shows no
				// toast.
				if (LogicMain.userFrom.equalsIgnoreCase("qq")) {
					ToastUtils.showToastShort(
							QuestionVoteActivity.this,
							R.string.share_to_qq_success);
				} else if (LogicMain.userFrom.equalsIgnoreCase("sina")) {
					ToastUtils.showToastShort(
							QuestionVoteActivity.this,
							R.string.share_to_sina_success);
				}
				break;
			case 2:
				Log.d(TAG, "share fail");
				break;
			}
		};
	};

    /**
     * Handles taps on views inside a row, receiving that row's Vote as data.
     */
    private OnAdapterViewItemInnerViewClickListener onItemViewInnerViewClickListener =
    		 new OnAdapterViewItemInnerViewClickListener() {
         @Override
         public void doClickAction(View v, int pos, Object data) {
             Vote vote = (Vote) data;
            

             switch(v.getId()){
             // The face photo opens that author's profile by uid.
             case R.id.comment_vote_listview_item_photo :
                 Intent intent0 = new Intent(QuestionVoteActivity.this, UserInfoActivity.class);
                 intent0.putExtra("uid", vote.getUid());
                 startActivity(intent0);
                 break;
             // The vote is flagged best before the post; handleJsonData redraws only when the
             // reply code is 200.
             case R.id.comment_vote_listview_item_ibtn_star:
            	 //设置当前点击项为最佳          
            	 vote.setBest("1");
            
            	 String id = vote.getId();
            	 String uid = vote.getUid();
            	 sendVoteBest(id, uid);
            	
                 break;

             }
         }

     };

    @Override
	protected void doClickAction(View v) {
		super.doClickAction(v);
		
		switch (v.getId()) {
		case R.id.question_info_photo:
			 Intent intent = new Intent(this, ImageActivity.class);
			 // ImageActivity gets the URL rewritten in onCreate.
			 intent.putExtra("imgUrl", question.getImg());
           startActivity(intent);
			break;
		case R.id.question_vote_ibtn_showtop:
			// Showing the question header hides this button; onScrollStateChanged hides the header
			// again once the list leaves the top.
			topInfo.setVisibility(View.VISIBLE);
			ibtnShowTop.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//第一个可见元素的索引，为0时表示当前列表滚动至顶部
		firstVisibleItemPosition = firstVisibleItem;
		// With 10 votes, first row 5 and 6 rows visible, this gives 11, which is beyond the vote
		// count, so the row after the votes is on screen.
		lastVisibleItemPosition = firstVisibleItem + visibleItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//滚动到顶部，停止滚动后显示下滑按钮，问题信息固定显示在顶部
		if (firstVisibleItemPosition == 0) {
			if (topInfo.getVisibility() == View.GONE) {
				ibtnShowTop.setVisibility(View.VISIBLE);
			}
		} else {
			ibtnShowTop.setVisibility(View.GONE);
			topInfo.setVisibility(View.GONE);
		}
			
		if (checkedLeft) {
			
           	// Shows the next-page footer only when the row after the votes is visible and more
           	// pages remain; the load itself waits for a tap on that row.
           	if (lastVisibleItemPosition > allList.size()  && !isLeftLastPage) {
                   //显示下一页
				listView.showFooter(listView.nextPageLayout);
               }
		}else {
			
           	if (lastVisibleItemPosition > commentList.size() && !isRightLastPage) {
                   //显示下一页
				listView.showFooter(listView.nextPageLayout);
               }
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Recycles the face bitmaps of every vote in both lists; recycled bitmaps can no longer be
		// drawn.
		super.onDestroy();
		
		int count;
		Bitmap temp;
		if(allList != null){
			count = allList.size();
			for(int i=0;i<count; i++){
				temp = allList.get(i).getFaceBitMaP();
				if(temp != null){
					temp.recycle();
				}
			}
		}

		if(commentList != null){
			count = commentList.size();
			for(int i=0; i<count; i++){
				temp = commentList.get(i).getFaceBitMaP();
				if(temp != null){
					temp.recycle();
				}
			}
		}
		
		
	}
    
}
