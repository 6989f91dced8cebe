/*
 * Shows one user's profile: onCreate reads the uid extra and requests the user record, and
 * handleJsonData fills in the name, sex, counts and signature, then loads a larger face picture. A
 * default face chosen by sex shows until that picture arrives through showPicListener. The title's
 * right button opens MyLetterDetailActivity for this user and is made visible only when the
 * profile is not the signed-in user's. Bitmaps of the user and the face picture are recycled on
 * destroy.
 */
package com.dorrarex.ui.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrarex.LogicMain;
import com.dorrarex.R;
import com.dorrarex.bean.ImageBean;
import com.dorrarex.bean.User;
import com.dorrarex.bean.UserReusltJson;
import com.dorrarex.ui.BaseActivity;
import com.calrator.wader.struct.diyclasses.RequestParams;
import com.calrator.wader.struct.threadpool.request.PicMappingRequest;
import com.calrator.wader.struct.threadpool.request.Request;
import com.calrator.wader.struct.utils.ToastUtils;

public class UserInfoActivity extends BaseActivity{
	private final String TAG = "UserInfoActivity";

    private ImageView userPhoto;//用户头像
    private TextView userName;//用户昵称
    private TextView userSex;//用户性别
    private TextView goodSuggestNum;//好建议数量
    private TextView commentSumNum;//评论总数量
    private TextView healthBeansNum;//健康豆数量
    private TextView signatureText; //个性签名
    
    //用户Json
    private UserReusltJson userJson;
    //user
    private User user;
    //ImageBean
    private ImageBean imageBean;
    
    //用户id
    private String uid;
    
    private Request request;
	private PicMappingRequest mappingRequest;
    
    @Override
    protected void handleJsonData(Object object) {
        super.handleJsonData(object);
        if(object != null){
            // Any non-null reply is cast to UserReusltJson; a reply without data only toasts a
            // network error.
            userJson = (UserReusltJson) object;
            if(userJson.getData() != null){
                Log.d(TAG, "用户信息获取成功");
                user = userJson.getData();
                // A null uid throws NullPointerException here. The button is only ever made
                // visible here, never hidden, so on your own profile it keeps whatever visibility
                // it had.
                if (!uid.equals(LogicMain.user.getId())) {
					ibtnRight.setVisibility(View.VISIBLE);
				}
                
                Log.d(TAG, "userId: "+user.getId());
                Log.d(TAG, "userName: "+user.getUname());
                Log.d(TAG, "sourceId: "+LogicMain.sUser.getId());
                Log.d(TAG, "userFrom: "+LogicMain.sUser.getType());
                setViewsValue(user);
                
                String faceUrl = user.getFace();
                
                if (faceUrl != null && !faceUrl.equals("")) {
                	// Every "_s." in the face URL becomes "_l."; a null or empty face leaves the
                	// default picture.
                	faceUrl = faceUrl.replace("_s.", "_l.");
                	imageBean = new ImageBean();
                	imageBean.setImg(faceUrl);
                	mappingRequest = new PicMappingRequest();
                    mappingRequest.setHandler(getPicHandler);
                    mappingRequest.setListener(showPicListener);
                    mappingRequest.mappingPic(imageBean);
				}

            } 
            else{
                ToastUtils.showToastShort(this, R.string.net_error);
            }
        }
        else{
            ToastUtils.showToastShort(this, R.string.net_error);
        }
    }

    private Handler getPicHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

        }
    };
    
	//用户头像图片
    private Handler showPicListener = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1000){
            	
            	// imageBean is checked because only handleJsonData creates it.
            	if (imageBean != null && imageBean.getImgBitMaP() != null) {
            		userPhoto.setImageBitmap(imageBean.getImgBitMaP());
    			}
                
            }
        }
    }; 
    
    private void getData(String uid){
        showLoadingBar();
        RequestParams params = new RequestParams();
        // Asks for the record by id, with type fixed to "uid".
        params.add("id", uid);
        params.add("type", "uid");

        request = new Request("http://mapi.app-service.example/hslj/user/get", handler);
        request.setParams(params);
        request.setBean(UserReusltJson.class);
        request.sendRequest(this);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.userinfo_layout);

		uid = getIntent().getStringExtra("uid");
		Log.d(TAG, "uid: "+uid);
		
		// The request starts right away; a missing extra leaves uid null, and it is still sent.
		getData(uid);
	}

	@Override
	protected void initContentViews() {
		super.initContentViews();
        userPhoto = (ImageView) findViewById(R.id.userinfo_userphoto);
        userName = (TextView) findViewById(R.id.userinfo_username);
        userSex = (TextView) findViewById(R.id.userinfo_sex);
        goodSuggestNum = (TextView) findViewById(R.id.userinfo_good_suggest_num);
        commentSumNum = (TextView) findViewById(R.id.userinfo_sum_comment_num);
        healthBeansNum = (TextView) findViewById(R.id.userinfo_health_beans_num);
        signatureText = (TextView)findViewById(R.id.userinfo_signature);
	}
    
    private void setViewsValue(User user){
        //按性别显示默认头像
        String sex = user.getSex();
        // A sex equal to the female string picks the female default face, any other non-null value
        // picks the male one, and null sets none.
        if(sex != null){
            if(sex.equals(getString(R.string.userinfo_sex_female))){
            	userPhoto.setImageResource(R.drawable.default_userface_female_big);
            }
            else{
            	userPhoto.setImageResource(R.drawable.default_userface_male_big);
            }
        }
        
        userName.setText(user.getUname());
        userSex.setText(user.getSex());
        goodSuggestNum.setText(user.getBests());
        commentSumNum.setText(user.getVotes());
        healthBeansNum.setText(user.getBeans());
        // The signature shows only for an intro that is non-null, non-empty and not the text
        // "null" in any case; otherwise the no-signature text is shown.
        if(user.getIntro()!=null && !"".equals(user.getIntro()) && !"null".equalsIgnoreCase(user.getIntro())){
        	signatureText.setText(getString(R.string.userinfo_signature,user.getIntro()));
        } else {
        	signatureText.setText(R.string.userinfo_no_signature);
        }
    }
    
	@Override
	protected void initTitleViews() {
		super.initTitleViews();
		textTitle.setText(R.string.title_text_userinfo);
		ibtnRight.setBackgroundResource(R.drawable.title_ibtn_message);
	}
	
    @Override
    protected void doLeftButtonAction() {
        super.doLeftButtonAction();
        // Closes the screen after the base action.
        finish();
    }
	
	@Override
	protected void doRightButtonAction() {
		super.doRightButtonAction();
        Log.i(TAG, "send message");
        //跳转到该用户私信列表
        Intent intent = new Intent(UserInfoActivity.this, MyLetterDetailActivity.class);
        // Reads the loaded user, which handleJsonData sets only after a reply with data.
        intent.putExtra("touid", user.getId());
        intent.putExtra("name", user.getUname());
        startActivity(intent);
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        // Recycles the face bitmaps held by user and by the large image, if there are any, when the
        // screen is destroyed.
        if(user != null){
        	Bitmap temp = user.getFaceBitMaP();
        	
            if(temp != null){
            	temp.recycle();
            }
        }
        // The large face picture's bitmap is recycled separately from the user's own.
        if(imageBean != null && imageBean.getImgBitMaP() != null){
        	imageBean.getImgBitMaP().recycle();
        }
    }
}
