/*
 * Loads one picture by URL and shows it full size. The URL from the intent has "_s." replaced by
 * "_l.", is wrapped in an ImageBean and is handed to a PicMappingRequest. The listener handler
 * then puts the resulting bitmap into the view or shows a failure toast, and the bitmap is
 * recycled when the activity is destroyed.
 */
package com.dorrarex.ui.personal;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.dorrarex.R;
import com.dorrarex.bean.ImageBean;
import com.dorrarex.ui.BaseActivity;
import com.calrator.wader.struct.threadpool.request.PicMappingRequest;
import com.calrator.wader.struct.utils.ToastUtils;

/**
 * 大图显示
 *
 */
public class ImageActivity extends BaseActivity{

	private final String TAG="ImageActivity";
	private ImageView imageView;
	private ImageBean imageBean;
	private PicMappingRequest mappingRequest;

	/**
	 * Given to the request as its handler but does nothing; showPicListener handles the result.
	 */
	private Handler getPicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	private Handler showPicListener = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message ends the loading started in mappingPic; only message 1000 updates the
			// view.
			closeLoadingBar();
			if (msg.what == 1000) {
				if(imageBean.getImgBitMaP() != null){
					imageView.setImageBitmap(imageBean.getImgBitMaP());
				}else{
					ToastUtils.showToastShort(ImageActivity.this, R.string.image_take_img_fail);
				}
			}
		}
	};

	private void mappingPic(String imgUrl) {
		imageBean = new ImageBean();
		imageBean.setImg(imgUrl);
		showLoadingBar();
		mappingRequest = new PicMappingRequest();
		mappingRequest.setHandler(getPicHandler);
		mappingRequest.setListener(showPicListener);
		mappingRequest.mappingPic(imageBean);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.image_layout);
		imageView = (ImageView) findViewById(R.id.image);
		String imgUrl = getIntent().getStringExtra("imgUrl");
		Log.d(TAG, "imgUrl: "+imgUrl);
		if(imgUrl.contains("_s.")){
			imgUrl = imgUrl.replace("_s.", "_l.");
			Log.d(TAG, "imgUrl: "+imgUrl);
		}
		mappingPic(imgUrl);
	}

	@Override
	protected void initTitleViews() {
		super.initTitleViews();
		textTitle.setText(R.string.title_text_look_image);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// imageBean is non-null only once mappingPic has run.
		if(imageBean!=null){
			Bitmap temp = imageBean.getImgBitMaP();
			if(temp!=null){
				temp.recycle();
			}
		}
	}
}
