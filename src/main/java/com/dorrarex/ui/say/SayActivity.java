/*
 * Shows a paged list of questions and opens a question's details when an item is tapped. onCreate
 * builds the adapter over questionList and requests the first page. Each response in
 * handleJsonData appends its items and advances pageNo. It uses total to choose between the
 * next-page footer and the last-page footer, and starts a PicMappingRequest whose handlers fade
 * the notice text and refresh the list. Tapping the next-page footer shows the loading layout and
 * asks for the following page, and onDestroy recycles each question's bitmap.
 */
package com.dorrarex.ui.say;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorrarex.R;
import com.dorrarex.adapter.SayQuestionAdapter;
import com.dorrarex.bean.Question;
import com.dorrarex.bean.QuestionList;
import com.dorrarex.ui.BaseFootActivity;
import com.dorrarex.ui.diyview.WaderListView;
import com.calrator.wader.struct.diyclasses.RequestParams;
import com.calrator.wader.struct.threadpool.request.PicMappingRequest;
import com.calrator.wader.struct.threadpool.request.Request;
import com.calrator.wader.struct.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SayActivity extends BaseFootActivity {
    private TextView noticeText;
    private AlphaAnimation alphaAnimation;
    private WaderListView listView = null;  //获取ListView
    private Request request = null;         //服务器数据请求
    private QuestionList listJson;          //问题列表
    private List<Question> questionList;    //解析后的问题列表
    private SayQuestionAdapter adapter;     //适配器
    private int pageNo = 1;                  //默认访问第一页
    private int pageCount = 10;              //默认每次一个page为10条消息
    private int total;                       //总消息数量
    private boolean isLastPage = false;      //判断是否为最后一页
    private PicMappingRequest mappingRequest;

    /**
     * 渐隐并隐藏提示文字
     */
    private Handler getPicHandler = new Handler() {
        // Handed to each PicMappingRequest as its handler. Only what 0 is acted on, and the view
        // is set to GONE right after the animation starts.
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                noticeText.startAnimation(alphaAnimation);
                noticeText.setVisibility(android.view.View.GONE);
            }
        }
    };
    /**
     * 显示图片
     */
    private Handler showPicListener = new Handler() {
        public void handleMessage(Message msg) {
            // Handed to each PicMappingRequest as its listener; what 1000 makes the adapter redraw
            // the list from the current question data.
            if (msg.what == 1000) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void handleJsonData(Object object) {
        super.handleJsonData(object);
        if (object != null) {
            listJson = (QuestionList) object;
            if (listJson.getData() != null) {
                // An empty page still goes through the rest, so the footer and paging state are
                // updated.
                if (listJson.getData().size() <= 0)
                    ToastUtils.showToastShort(SayActivity.this, R.string.say_no_data);
                total = Integer.valueOf(listJson.getTotal());// 获取总记录数
                // pageNo counts pages already stored. The first response finds the list empty and
                // keeps 1. Later responses are for pageNo + 1, so the counter advances before the
                // items are appended. Example: once page 1 holds 10 items, the next reply moves
                // pageNo to 2.
                if (questionList.size() > 0)
                    pageNo++;// 下一页已到
                questionList.addAll(listJson.getData());// 存放数据

                // With total 25 and pages of 10, sizes 10 and 20 keep the next-page footer. Size
                // 25 sets isLastPage and swaps in the last-page footer if a footer exists.
                if (questionList.size() < total) { // 判断是否为最后一页

                    isLastPage = false;
                    listView.showFooter(listView.nextPageLayout);
                } else {
                    isLastPage = true;
                    if (listView.hasFooter())
                        listView.showFooter(listView.lastPageLayout);
                }

                adapter.notifyDataSetChanged();//适配器刷新
                // A new mapping request is made for each response and fed only this page's data.
                mappingRequest = new PicMappingRequest();
                mappingRequest.setHandler(getPicHandler);
                mappingRequest.setListener(showPicListener);
                mappingRequest.mappingPic(listJson);
            } else {
                ToastUtils.showToastShort(SayActivity.this, R.string.say_take_data_list_fail);
            }

        } else {
            ToastUtils.showToastShort(SayActivity.this, R.string.say_take_data_list_fail);
        }
    }

    /**
     * @param showLoading 根据需要加载“加载框”
     */
    private void getData(int pageCount, int pageNo, boolean showLoading) {
        // Sends count and page as strings and asks for a QuestionList, which handleJsonData then
        // handles; the loading bar appears only when requested.
        if (showLoading)
            this.showLoadingBar();
        RequestParams params = new RequestParams();
        params.add("count", pageCount + "");
        params.add("page", pageNo + "");
        request = new Request("http://api.example/hslj/query/list?type=valid", handler);
        request.setParams(params);
        request.setBean(QuestionList.class);
        request.sendRequest(SayActivity.this);
    }

    /**
     * 进入下一页
     */
    private void nextPage() {
        // No loading bar is shown, because the footer already shows the loading layout. The page
        // number moves on when the page arrives, so a failed page is asked for again.
        getData(pageCount, pageNo + 1, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentViewRes(R.layout.say_layout);  //加载布局
        this.setSelectedTabPosition(3);
        isTopActivity = true;  //是否为顶层活动
        // questionList must exist before the adapter and before any response, because
        // handleJsonData appends to it. listView must already have been found in initContentViews.
        questionList = new ArrayList<Question>();
        adapter = new SayQuestionAdapter(this, questionList);
        listView.setAdapter(adapter);
        this.getData(pageCount, pageNo, true);

    }

    @Override
    protected void initTitleViews() {
        super.initTitleViews();
        textTitle.setText(R.string.title_text_say);
    }

    @Override
    protected void initContentViews() {
        super.initContentViews();
        noticeText = (TextView) findViewById(R.id.say_notice_text);
        // Fades from fully opaque to transparent over 5000 ms, and is run by getPicHandler.
        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(5000);
        listView = (WaderListView) this.findViewById(R.id.say_listview);
        listView.setFootBgDrawableRes(R.drawable.say_listview_item_bg);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View convertView, int position, long id) {
        super.onItemClick(adapterView, convertView, position, id);
        if (adapterView.getId() == R.id.say_listview) { //条目选择
            if (listView.hasFooter() && position >= questionList.size() && !isLastPage) { //点击footer加载下一页
                listView.showFooter(listView.loadingLayout); //显示footer
                this.nextPage(); //进入下一页
            }
            //查看条目详细数据
            else if (listView.hasFooter() && position < questionList.size() || !listView.hasFooter()) {
                Intent intent = new Intent(this, SayDetailsActivity.class);
                intent.putExtra("sayId", questionList.get(position).getValid());     //访问请求的id
                intent.putExtra("questionText", questionList.get(position).getText());//条目问题
                intent.putExtra("supportPercent", questionList.get(position).getVote1());
                intent.putExtra("opposePercent", questionList.get(position).getVote2());
                intent.putExtra("sumNum", questionList.get(position).getVotes());
                startActivity(intent);      //进入详情页
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Recycles each question's bitmap when the screen is destroyed.
        super.onDestroy();
        if (questionList != null) {
            int size = questionList.size();
            for (int i = 0; i < size; i++) {
                Bitmap temp = questionList.get(i).getImgBitMaP();
                if (temp != null)
                    temp.recycle();
            }

        } else {
            return;
        }

    }


}
