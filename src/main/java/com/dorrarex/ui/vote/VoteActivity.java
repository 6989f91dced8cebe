/*
 * Runs a voting screen that pages questions from a list endpoint, filtered by the selected
 * category ids, and shows one question at a time over an ImageSwitcher. The user posts a support,
 * oppose or neutral vote for each question. init builds the comma-separated id string and resets
 * paging state, and getData sends the list request. handleJsonData routes replies by type:
 * question pages are appended and their images start mapping, and vote replies are counted.
 * Mapping of the first image calls showNext, which shows a question and prefetches the next page.
 * submit shows local percentages, and 1.5 s later nextRunnable advances.
 */
package com.dorrarex.ui.vote;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorrarex.LogicMain;
import com.dorrarex.R;
import com.dorrarex.bean.ImageBean;
import com.dorrarex.bean.Question;
import com.dorrarex.bean.QuestionList;
import com.dorrarex.bean.ResultJson;
import com.dorrarex.ui.BaseFootActivity;
import com.dorrarex.ui.say.SayDetailsActivity;
import com.dorrarex.utils.PercentageComputer;
import com.dorrarex.utils.StringUtil;
import com.calrator.wader.struct.diyclasses.RequestParams;
import com.calrator.wader.struct.threadpool.request.PicMappingRequest;
import com.calrator.wader.struct.threadpool.request.Request;
import com.calrator.wader.struct.utils.ImageUtil;
import com.calrator.wader.struct.utils.ShareDataUtils;
import com.calrator.wader.struct.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

// 投票界面
public class VoteActivity extends BaseFootActivity implements
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "VoteActivity";

    /**
     * Serves as both the input filter length and the point at which the over-limit toast fires.
     */
    private final int TEXT_MAX_LENGTH = 140;
    /**
     * Passed to startActivityForResult for the category screen; onActivityResult reloads only when
     * this same code comes back.
     */
    private final int REQUEST_CODE_FOR_CATEGORY = 2 * 3 * 111111;
    /**
     * Indexed by the position in LogicMain.commentCategorysRemovedStatus and used only for
     * logging; the id sent for index i is i + 1, so index 0 is id 1.
     */
    private final String[] categoryTexts = new String[] { "偏方秘方", "美容美体", "女性健康",
            "相益相克", "减肥健身", "孕产育儿", "男性保健" };

    private ImageSwitcher imgSwitcher = null;

    // ***********************************************对疾病投票内容相关的几个控件*******************************************************
    private ViewGroup voteUpContent = null;
    private TextView tvContentText = null; // 对疾病描述的内容
    private ImageView imgCategoryIcon = null; // 疾病类别图标
    private TextView tvCategoryText = null; // 疾病类别文字
    private CheckBox checkBoxShare = null; // 是否分享

    // **************************************************给出投票看法相关的控件**********************************************************
    private ViewGroup voteDownContent = null;
    private EditText etContentText = null; // 输入发表看法的界面
    private ImageButton ibtnSupport = null;
    private ImageButton ibtnOppose = null;
    private ImageButton ibtnNeutral = null;

    // ***************************************************投票完毕之后，显示投票结果的控件************************************************
    private ViewGroup voteResult = null;
    private TextView resultSupportPercent = null;
    private TextView resultOpposePercent = null;
    private TextView resultSum = null;
    private ImageButton ibtnSay = null; // ‘专家说’

    private TextView tvNoQuestions = null; // 没有对应该类的问题的提示文字

    /**
     * Grows by one page per list reply; created on the first non-empty page and cleared by init
     * when the categories change.
     */
    private List<Question> questionList;
    private Request request;
    private QuestionList questionListJson;
    private PicMappingRequest mappingRequest;
    private ResultJson voteResultJson;
    /**
     * Kept parallel to questionList: both are appended in the same order per page, so
     * imageList.get(currentIndex) is the current question's image.
     */
    private List<ImageBean> imageList;
    /**
     * -1 means nothing is shown yet; showNext increments it before use, so the first question
     * shown is index 0.
     */
    private int currentIndex = -1;
    private int pageCount = 10;
    /**
     * 1-based page number; showNext raises it for prefetch and init resets it to 1.
     */
    private int pageNo = 1;
    /**
     * Size of the most recent page only, not of the whole list.
     */
    private int listSize;
    private Question currentQuestion;
    /**
     * Set by submit and read later by the share thread to fill the share text.
     */
    String voteAttitude;
    /**
     * Alternates between 0 and 1 to pick which currentBitmaps slot the next image goes into.
     */
    private int bitmapIndex = 0;
    private Bitmap[] currentBitmaps = new Bitmap[2];
    /**
     * Stays true until the first image of a fresh load reports ready; while true, an empty page
     * shows the no-questions hint and loading shows the loading bar.
     */
    private boolean firstImg = true;
    /**
     * Counts only vote replies with code "200"; onDestroy adds it to the stored user vote total.
     */
    private int voteNum;
    /**
     * Mirrors checkBoxShare through onCheckedChanged.
     */
    private boolean share = false;
    
    /**
     * Comma-separated category ids such as "1,3,4", rebuilt in place by getSelectedIdStr so this
     * same builder always holds the current selection.
     */
    private StringBuilder selectedIds = new StringBuilder();

    /**
     * Example with a page size of 10: after page 1 the list holds 10, so page 2 is requested when
     * currentIndex reaches 5. Once page 2 is appended the list holds 20, and the next request
     * fires at index 15. The fetch happens only on an exact match with size - 5.
     */
    private void showNext() {
        if (currentIndex < questionList.size() - 1) {
            currentIndex++;
            currentQuestion = questionList.get(currentIndex);
            setCurrentQuestion(currentQuestion);
            if (currentIndex == questionList.size() - 5) {
                pageNo++;
                getData(selectedIds.toString(), LogicMain.user.getId(), pageNo,
                        pageCount);
            }
        } else {
            // With no further question to show, the vote panels and image are hidden and the
            // no-questions hint takes their place.
            toggle(2);
            imgSwitcher.setVisibility(View.GONE);
            tvNoQuestions.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void handleJsonData(Object object) {
        // A null object is treated as a network failure and only raises a toast; otherwise the
        // runtime type picks the branch.
        super.handleJsonData(object);
        if (null != object) {
            if (object instanceof QuestionList) {
                handleQuestionListJsonData(object);
            } else if (object instanceof ResultJson) {
                handleVoteResultJsonData(object);
            }
        } else {
            ToastUtils.showToastShort(this, R.string.net_error);
        }
    }

    private void handleVoteResultJsonData(Object object) {
        voteResultJson = (ResultJson) object;
        // Only the string "200" counts as success; any other code is logged and not counted in
        // voteNum.
        if (voteResultJson.getCode().equals("200")) {
            voteNum++;
            Log.d(TAG, "vote success");
        } else {
            Log.d(TAG, "vote fail");
        }
    }

    private void handleQuestionListJsonData(Object object) {
        questionListJson = (QuestionList) object;
        if (null != questionListJson.getData()) {
            Log.d(TAG, "question list get success");
            List<Question> tempList = questionListJson.getData();
            // An empty page is reported as "no questions" only on a fresh load; an empty later
            // page leaves the list unchanged and shows nothing.
            if (firstImg && tempList.size() <= 0) {
                tvNoQuestions.setVisibility(View.VISIBLE);
            } else {
                if (null == questionList) {
                    questionList = new ArrayList<Question>();
                }
                questionList.addAll(tempList);
                // Limits the image loop below to the new page, so already mapped beans are not
                // requested again.
                listSize = tempList.size();
                if (null == imageList) {
                    imageList = new ArrayList<ImageBean>();
                }
                if (firstImg) {
                    showLoadingBar();
                }
                for (int i = 0; i < listSize; i++) {
                    ImageBean img = new ImageBean();
                    // Every "_s." in the question's image URL is replaced with "_l." before
                    // mapping; submit builds the share image path with the same substitution.
                    img.setImg(tempList.get(i).getImg().replace("_s.", "_l."));
                    Log.d(TAG, "imgUrl: " + img.getImg());
                    // Each image gets its own PicMappingRequest. Only the first image of a fresh
                    // load gets showFirstPicListener, so display starts as soon as that one image
                    // is ready.
                    mappingRequest = new PicMappingRequest();
                    mappingRequest.setHandler(getPicHandler);
                    if (firstImg && (i == 0)) {
                        mappingRequest.setListener(showFirstPicListener);
                    } else {
                        mappingRequest.setListener(showPicListener);
                    }
                    mappingRequest.mappingPic(img);
                    // Added in the same order as the questions so indexes stay aligned with
                    // questionList.
                    imageList.add(img);
                }
            }
        } else {
            Log.d(TAG, "question list get fail");
        }

    }

    private Handler getPicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * The pageNo and pageCount parameters shadow the fields of the same name. An empty sortIds
     * means no category is selected, so only a toast is shown and no request is sent.
     */
    private void getData(String sortIds, String uid, int pageNo, int pageCount) {
        Log.d(TAG, "selectedIds: " + selectedIds.toString());
        if (TextUtils.isEmpty(sortIds)) {
            ToastUtils.showToastShort(this, R.string.vote_no_select_sorts);
        } else {
            // The loading UI is used only for a fresh load; prefetched pages arrive silently
            // behind the current question.
            if (firstImg) {
                imgSwitcher.setVisibility(View.GONE);
                showLoadingBar();
            }
            Log.d(TAG, "currentPageNo: " + pageNo);
            Log.d(TAG, "currentPageCount: " + pageCount);

            RequestParams params = new RequestParams();
            params.add("type", "sort");
            params.add("sid", sortIds);
            params.add("uid", uid);
            params.add("count", pageCount + "");
            params.add("page", pageNo + "");
            request = new Request("http://api.service.example/hslj/query/list",
                    handler);
            request.setParams(params);
            // The QuestionList bean type matches the instanceof branch in handleJsonData that
            // appends the page.
            request.setBean(QuestionList.class);
            request.sendRequest(this);
        }
    }

    /**
     * attitudeType is submit's parameter as a string: "1" support, "2" oppose, "0" neutral. The
     * ResultJson bean routes the reply to handleVoteResultJsonData.
     */
    private void submitComment(String uid, String qid, String attitudeType,
            String text) {
        RequestParams params = new RequestParams();
        params.add("uid", uid);
        params.add("qid", qid);
        params.add("type", attitudeType);
        params.add("text", text);
        request = new Request("http://api.service.example/hslj/vote/post", handler);
        request.setParams(params);
        request.setBean(ResultJson.class);
        request.sendRequest(this);
    }

    private Handler showFirstPicListener = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Acts only on message code 1000. firstImg is cleared before showNext, so later pages
            // skip the loading bar and the empty-page hint.
            if (msg.what == 1000) {
                firstImg = false;
                Log.d(TAG, "showFirstPicListener NOTY...");
                showNext();
            }
        }
    };
    private Handler showPicListener = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // For every image after the first, readiness is only logged; display of those images
            // happens through showNext reading the bean's bitmap.
            if (msg.what == 1000) {
                Log.d(TAG, "NOTY...");
            }
        }
    };

    /**
     * Requires currentIndex and currentQuestion to be set first, as showNext does, because both
     * the bitmap lookup and toggle(1) read them. If the bean has no bitmap yet, the temp drawable
     * is shown instead.
     */
    private void setCurrentQuestion(Question question) {
        closeLoadingBar();
        imgSwitcher.setVisibility(View.VISIBLE);
        tvContentText.setText(question.getText());
        tvCategoryText.setText(question.getSort());
        // The two slots hold the incoming and the outgoing image of the switcher animation.
        if (bitmapIndex == 0) {
            currentBitmaps[0] = imageList.get(currentIndex).getImgBitMaP();
            if (currentBitmaps[0] != null) {
                imgSwitcher.setImageDrawable(ImageUtil
                        .bitmap2Drawable(currentBitmaps[0]));
            } else {
                imgSwitcher.setImageResource(R.drawable.temp);
            }
            bitmapIndex = 1;
        } else if (bitmapIndex == 1) {
            currentBitmaps[1] = imageList.get(currentIndex).getImgBitMaP();
            if (currentBitmaps[1] != null) {
                imgSwitcher.setImageDrawable(ImageUtil
                        .bitmap2Drawable(currentBitmaps[1]));
            } else {
                imgSwitcher.setImageResource(R.drawable.temp);
            }
            bitmapIndex = 0;
        }

        toggle(1);

        // Example: at index 5 the bitmap of index 3 is recycled, while index 4, the outgoing view,
        // and index 5 stay usable.
        if (currentIndex >= 2) {
            recycleImageBean(imageList.get(currentIndex - 2));
        }
    }

    private void setVotePercent(Question question) {
        // computePercentage receives only the support and oppose counts, with index 0 as the
        // support share and index 1 as the oppose share. The total shown comes from getVotes,
        // which submit also raises for neutral votes.
        String[] votePercent = PercentageComputer.computePercentage(
                question.getVote1(), question.getVote2());

        resultSupportPercent.setText(getString(
                R.string.vote_result_support_percent, votePercent[0]));
        resultOpposePercent.setText(getString(
                R.string.vote_result_oppose_percent, votePercent[1]));
        resultSum.setText(getString(R.string.vote_result_sum,
                question.getVotes()));

    }

    // /////////////////////////////////////生命周期相关方法//////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before getData here so selectedIds holds the stored selection; with an
        // empty builder, getData would only toast.
        super.onCreate(savedInstanceState);
        setContentViewRes(R.layout.vote_layout);
        setSelectedTabPosition(2);
        isTopActivity = true;

        init();
        
        getData(selectedIds.toString(), LogicMain.user.getId(), pageNo,
                pageCount);
    }

    @Override
    protected void initContentViews() {
        super.initContentViews();

        imgSwitcher = (ImageSwitcher) findViewById(R.id.vote_image_swichter);
        // ***********************************************对疾病投票内容相关的几个控件*******************************************************
        voteUpContent = (ViewGroup) findViewById(R.id.vote_up_content);
        tvContentText = (TextView) findViewById(R.id.vote_up_content_text);
        imgCategoryIcon = (ImageView) findViewById(R.id.vote_up_content_category_icon);
        tvCategoryText = (TextView) findViewById(R.id.vote_up_content_category_text);
        checkBoxShare = (CheckBox) findViewById(R.id.vote_up_content_checkbox_share);
        ibtnSay = (ImageButton) findViewById(R.id.vote_ibtn_specialist_say);
        tvNoQuestions = (TextView) findViewById(R.id.vote_tv_no_questions_hint);

        // **************************************************给出投票看法相关的控件**********************************************************
        voteDownContent = (ViewGroup) findViewById(R.id.vote_down_content);
        etContentText = (EditText) findViewById(R.id.vote_down_content_text);
        ibtnSupport = (ImageButton) findViewById(R.id.vote_down_content_ibtn_support);
        ibtnOppose = (ImageButton) findViewById(R.id.vote_down_content_ibtn_oppose);
        ibtnNeutral = (ImageButton) findViewById(R.id.vote_down_content_ibtn_neutral);

        // ***************************************************投票完毕之后，显示投票结果的控件************************************************
        voteResult = (ViewGroup) findViewById(R.id.vote_result);
        resultSupportPercent = (TextView) findViewById(R.id.vote_result_support_percent_text);
        resultOpposePercent = (TextView) findViewById(R.id.vote_result_oppose_percent_text);
        resultSum = (TextView) findViewById(R.id.vote_result_sum_text);

        imgSwitcher.setAnimateFirstView(true);
        // Each of the switcher's child ImageViews is transparent, fit-centered and fills its
        // FrameLayout parent.
        imgSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView i = new ImageView(VoteActivity.this);
                i.setBackgroundColor(0x00000000);// 选择背景图颜色
                i.setScaleType(ImageView.ScaleType.FIT_CENTER);// 设置按比例拉伸
                i.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                return i;
            }
        });
        imgSwitcher.setInAnimation(this, R.anim.right_in);
        imgSwitcher.setOutAnimation(this, R.anim.left_out);
        // A tap on the image reaches doClickAction, where toggle(3) shows or hides the overlay
        // panels.
        imgSwitcher.setOnClickListener(this);
        
        // The share checkbox is hidden for users whose userFrom is "ask". The same rule is applied
        // again when the category text is shown in doClickAction.
        if (LogicMain.userFrom.equalsIgnoreCase("ask")) {
            checkBoxShare.setVisibility(View.GONE);
        } else {
            checkBoxShare.setVisibility(View.VISIBLE);
        }
        voteUpContent.setOnClickListener(this);
        checkBoxShare.setOnCheckedChangeListener(this);
        ibtnSay.setOnClickListener(this);

        // The filter caps input at 140 characters; the watcher below adds a toast once the trimmed
        // text reaches that length.
        etContentText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                TEXT_MAX_LENGTH) });
        etContentText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The text is trimmed, so leading and trailing spaces do not count toward the
                // warning.
                String mText = etContentText.getText().toString().trim();
                if (mText.length() >= TEXT_MAX_LENGTH) {
                    ToastUtils.showToastShort(VoteActivity.this,
                            R.string.beyond_limit_max_text_num);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ibtnSupport.setOnClickListener(this);
        ibtnOppose.setOnClickListener(this);
        ibtnNeutral.setOnClickListener(this);

    }

    /**
     * Type 1 shows the question and vote panels, type 2 hides them together with the expert
     * button, and type 3 flips between the two.
     */
    private void toggle(int type) {
        switch (type) {
        case 1: // 显示患者主诉内容
            voteUpContent.setVisibility(View.VISIBLE);
            voteDownContent.setVisibility(View.VISIBLE);
            // 专家说
            if (!currentQuestion.getValid().equals("0")) {
                ibtnSay.setVisibility(View.VISIBLE);
            }
            break;
        case 2: // 隐藏患者主诉内容
            voteUpContent.setVisibility(View.GONE);
            voteDownContent.setVisibility(View.GONE);
            ibtnSay.setVisibility(View.GONE);
            break;
        case 3: // 确定显示还是隐藏
            if (voteUpContent.getVisibility() == View.GONE) {

                // While the vote result is visible, the panels are not reopened, so tapping the
                // image during the 1.5 s result period cannot cover it.
                if (voteResult.getVisibility() == View.GONE) {
                    voteUpContent.setVisibility(View.VISIBLE);
                    voteDownContent.setVisibility(View.VISIBLE);
                    // 专家说
                    if (!currentQuestion.getValid().equals("0")) {
                        ibtnSay.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                voteUpContent.setVisibility(View.GONE);
                voteDownContent.setVisibility(View.GONE);
                ibtnSay.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Runs nextRunnable after a vote; onDestroy removes that callback so it cannot fire after the
     * screen is gone.
     */
    private Handler delayHandler = new Handler();

    /**
     * Example: vote1 "4", vote2 "1", votes "6" and a support vote give vote1 "5" and votes "7",
     * and the percentages are computed from 5 and 1. Counts change locally before the server
     * replies, so the result does not wait on the network. Integer.valueOf throws unless each
     * count is a numeric string.
     */
    private void submit(int param) {
        switch (param) {
        case 0:
            voteAttitude = "中立";
            currentQuestion
                    .setVote0(String.valueOf(Integer.valueOf(
                            currentQuestion.getVote0()).intValue() + 1));
            break;
        case 1:
            voteAttitude = "支持";
            currentQuestion
                    .setVote1(String.valueOf(Integer.valueOf(
                            currentQuestion.getVote1()).intValue() + 1));
            break;
        case 2:
            voteAttitude = "反对";
            currentQuestion
                    .setVote2(String.valueOf(Integer.valueOf(
                            currentQuestion.getVote2()).intValue() + 1));
            break;
        default:
            break;
        }
        currentQuestion
                .setVotes(String.valueOf(Integer.valueOf(
                        currentQuestion.getVotes()).intValue() + 1));
        setVotePercent(currentQuestion);

        toggle(2);
        voteResult.setVisibility(View.VISIBLE);
        // The comment text goes through StringUtil.filterEnter2Blank before posting, and the
        // attitude is sent as the numeric code.
        submitComment(LogicMain.user.getId(), currentQuestion.getId(),
                String.valueOf(param), StringUtil.filterEnter2Blank(etContentText.getText().toString()));
        if (share) {
            // 分享到新浪微博
            new Thread() {
                public void run() {
                    String shareContent = getString(
                            R.string.vote_weibo_share,
                            currentQuestion.getText(), voteAttitude);
                    
                    share2Weibo(weiboHandler, shareContent,
                            currentQuestion.getPicCachePath("img", 
                            		currentQuestion.getPicUrlByName("img").replace("_s.","_l.")));
                };
            }.start();
        }
        // The 1500 ms delay keeps the result visible before nextRunnable moves on.
        delayHandler.postDelayed(nextRunnable, 1500);
    }

    private Handler weiboHandler = new Handler() {
        // Code 1 is logged as a share success and code 2 as a failure; nothing else reacts.
        public void handleMessage(Message msg) {
            // 显示处理结果
            switch (msg.what) {
            case 1:
                Log.d(TAG, "share success");
                break;
            case 2:
                Log.d(TAG, "share fail");
                break;
            default:
                break;
            }
        }

    };
    private Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing the checkbox also sets share back to false through onCheckedChanged, so the
            // next vote is not shared unless checked again.
            voteResult.setVisibility(View.GONE);
            etContentText.setText("");
            checkBoxShare.setChecked(false);
            showNext();
        }

    };

    @Override
    protected void initTitleViews() {
        super.initTitleViews();

        textTitle.setText(R.string.title_text_vote);
        ibtnRight.setVisibility(View.VISIBLE);
        // This button opens the category picker through doRightButtonAction.
        ibtnRight.setBackgroundResource(R.drawable.title_ibtn_sort);
    }

    @Override
    protected void doClickAction(View v) {
        super.doClickAction(v);
        switch (v.getId()) {
        case R.id.vote_image_swichter: { // 控制疾病描述显示或者隐藏
            toggle(3);
            break;
        }
        case R.id.vote_up_content: { // 控制疾病描述的某些文本的显示或者隐藏
            // The category text's visibility serves as the state flag for all three views, so they
            // always switch together.
            if (View.VISIBLE == tvCategoryText.getVisibility()) {
                imgCategoryIcon.setVisibility(View.GONE);
                tvCategoryText.setVisibility(View.GONE);
                checkBoxShare.setVisibility(View.GONE);
            } else {
                imgCategoryIcon.setVisibility(View.VISIBLE);
                tvCategoryText.setVisibility(View.VISIBLE);
                // The same "ask" rule as initContentViews keeps the share box hidden for those
                // users.
                if (LogicMain.userFrom.equalsIgnoreCase("ask")) {
                    checkBoxShare.setVisibility(View.GONE);
                } else {
                    checkBoxShare.setVisibility(View.VISIBLE);
                }
            }
            break;
        }
        case R.id.vote_down_content_ibtn_support: {
            submit(1);
            break;
        }
        case R.id.vote_down_content_ibtn_oppose: {
            submit(2);
            break;
        }
        case R.id.vote_down_content_ibtn_neutral: {
            submit(0);
            break;
        }
        case R.id.vote_ibtn_specialist_say: {// 打开专家说界面
            Intent intent = new Intent(VoteActivity.this,
                    SayDetailsActivity.class);
            // getValid is passed as the sayId; the raw vote1, vote2 and total counts are passed as
            // strings under the percent and sum keys.
            intent.putExtra("sayId", currentQuestion.getValid());
            intent.putExtra("questionText", currentQuestion.getText());
            intent.putExtra("supportPercent", currentQuestion.getVote1());
            intent.putExtra("opposePercent", currentQuestion.getVote2());
            intent.putExtra("sumNum", currentQuestion.getVotes());
            startActivity(intent);
            break;
        }
        }
    }

    @Override
    protected void doRightButtonAction() {
        super.doRightButtonAction();
        startActivityForResult(new Intent(this, VoteSortActivity.class),
                REQUEST_CODE_FOR_CATEGORY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode: " + requestCode);
        Log.d(TAG, "resultCode: " + resultCode);

        // Only RESULT_OK with the category request code triggers a reload; a cancelled picker
        // leaves the current question in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_FOR_CATEGORY) {
                toggle(2);
                // init rebuilds selectedIds from the new selection and resets paging, so getData
                // fetches page 1 of the new categories.
                init();
                getData(selectedIds.toString(), LogicMain.user.getId(), pageNo,
                        pageCount);
            }
        }
    }

    /**
     * A true entry means that category is removed. Example: [false, true, false, false, true,
     * true, true] gives "1,3,4" after the trailing comma is cut. With every entry true the result
     * is empty, which getData reports as no selection.
     */
    private void getSelectedIdStr(StringBuilder builder) {
        boolean[] notSelectedCommentCategorys = LogicMain.commentCategorysRemovedStatus;
        int size = notSelectedCommentCategorys.length;

        if (builder == null) {
            builder = new StringBuilder();
        } else {
            // Clearing the passed builder in place is what updates the selectedIds field.
            builder.delete(0, builder.length());
        }
        Log.d(TAG, "selectedCategorys: ");
        for (int i = 0; i < size; i++) {
            if (!notSelectedCommentCategorys[i]) {
                builder.append(i + 1).append(',');
                Log.d(TAG, categoryTexts[i]);
            }
        }

        int length = builder.length();
        if (length > 0 && (builder.lastIndexOf(",") == length - 1)) {
            builder.deleteCharAt(length - 1);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == checkBoxShare) {
            share = isChecked;
        }
    }

    /**
     * Example: stored votes "12" with 3 successful votes this session becomes "15". The user is
     * then saved as JSON under "user_json", but only when at least one vote succeeded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        delayHandler.removeCallbacks(nextRunnable);
        recycleImageBeanList(imageList);
        if(voteNum > 0) {
			// Integer.valueOf requires the stored vote count to be a numeric string.
			int votes = Integer.valueOf(LogicMain.user.getVotes()).intValue()+ voteNum;
			LogicMain.user.setVotes(String.valueOf(votes));
			ShareDataUtils.make(this)
					.setSharedStringData("user_json",
							LogicMain.user.toJsonString());
		}
    }

    /**
     * Bitmaps are recycled before the lists are cleared, because clearing drops the beans that
     * hold them. firstImg is set back to true so the next first image triggers showNext.
     */
    private void init() {
        tvNoQuestions.setVisibility(View.GONE);
        imgSwitcher.setVisibility(View.GONE);
        imgSwitcher.setImageResource(R.drawable.bg);
        
        getSelectedIdStr(selectedIds);
        
        recycleImageBeanList(imageList);
        if (imageList != null) {
            imageList.clear();
        }
        if (questionList != null) {
            questionList.clear();
        }
        firstImg = true;
        currentIndex = -1;
        pageNo = 1;
    }

    /**
     * A null list is accepted and does nothing.
     */
    private void recycleImageBeanList(List<ImageBean> imgBeanList) {
        if (imgBeanList != null) {
            final int size = imgBeanList.size();
            for (int i = 0; i < size; i++) {
                recycleImageBean(imgBeanList.get(i));
            }
        }
    }

    /**
     * Bitmap.recycle frees the pixels, but the bean still holds the reference; a recycled bitmap
     * cannot be drawn again.
     */
    private void recycleImageBean(ImageBean imgBean) {
        if (imgBean != null) {
            final Bitmap temp = imgBean.getImgBitMaP();
            if (temp != null) {
                temp.recycle();
            }
        }
    }
}
