/*
 * Fetches a list of recommended apps from a web service, shows them in a ListView, then loads
 * their icons and refreshes the list when they arrive. onCreate shows the loading bar and calls
 * getData, whose Request delivers the reply through the inherited handler to handleJsonData.
 * handleJsonData fills the shared appList that backs the adapter and starts a PicMappingRequest,
 * which signals showPicListener. Tapping a row opens its download link, and onDestroy recycles the
 * icon bitmaps held by the list entries.
 */
package com.dorrarex.ui.about;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorrarex.R;
import com.dorrarex.adapter.RecommendAppsAdapter;
import com.dorrarex.bean.App;
import com.dorrarex.bean.AppList;
import com.dorrarex.ui.BaseActivity;
import com.calrator.wader.struct.diyclasses.RequestParams;
import com.calrator.wader.struct.threadpool.request.PicMappingRequest;
import com.calrator.wader.struct.threadpool.request.Request;
import com.calrator.wader.struct.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AppsRecommendActivity extends BaseActivity {

	private Request request;

	private AppList appListJson;
	
	private ListView listView = null;
	
	private RecommendAppsAdapter adapter;
	
	private List<App> appList;
	
	private Handler getPicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		};
	};

	// refreshes the list once the app icons have been loaded
	private Handler showPicListener = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message code 1000 redraws the rows; other codes are ignored.
			if (msg.what == 1000) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		};
	};

	@Override
	protected void handleJsonData(Object object) {
		super.handleJsonData(object);
		appListJson = (AppList) object;
		if (appListJson.getData() != null) {
			// Rows are appended to the list the adapter already holds, so notifyDataSetChanged is
			// enough to show them and no new adapter is made.
			appList.addAll(appListJson.getData());
			if (appList != null && appList.size() > 0) {
				adapter.notifyDataSetChanged();
				PicMappingRequest mappingRequest = new PicMappingRequest();
				mappingRequest.setHandler(getPicHandler);
				mappingRequest.setListener(showPicListener);
				// Icon loading starts only after the rows are drawn, so the rows are drawn once
				// now and again when showPicListener gets code 1000.
				mappingRequest.mappingPic(appListJson);
			} else {
				ToastUtils.showToastShort(this,R.string.no_recommend_apps);
			}
		} else {
			ToastUtils.showToastShort(this,R.string.no_recommend_apps);
		}
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRes(R.layout.apps_recommend_layout);
		showLoadingBar();
		getData();
	}

	
	private void getData(){
	    RequestParams params = new RequestParams();
	    // These query parameters are fixed, and setBean below makes the reply parse into an
	    // AppList.
	    params.add("appid", "1");
	    params.add("os", "a");
        request =
                new Request("http://api.example/hslj/other/comapp", handler);
        request.setParams(params);
        request.setBean(AppList.class);
        request.sendRequest(this);
	}
	
	@Override
	protected void initTitleViews() {
		super.initTitleViews();
		textTitle.setText(R.string.title_text_apps_recommend);
	}

	@Override
	protected void initContentViews() {
		super.initContentViews();
		listView = (ListView) findViewById(R.id.apps_recommend_listview);
		listView.setOnItemClickListener(this);
		
		// appList must exist before handleJsonData runs, because that method fills it in place.
		appList = new ArrayList<App>();
		adapter = new RecommendAppsAdapter(this, appList);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		String downPath = appList.get(position).getDown();
		Log.d("down path:", downPath);
		if (!TextUtils.isEmpty(downPath)) {
		    if (downPath.startsWith("http://")) {
    			if (downPath != null && downPath.length() >= 7) {
    				Uri uri = Uri.parse(appList.get(position).getDown());
    				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
    				startActivity(intent);
    			} else {
    				ToastUtils.showToastShort(this,R.string.app_down_path_error);
    			}
		    } else {
		        ToastUtils.showToastShort(this,R.string.app_down_path_error);
		    }
		} else {
		    ToastUtils.showToastShort(this,R.string.app_down_path_error);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (appList != null) {
			int len = appList.size();
			for (int i = 0; i < len; i++) {
				Bitmap temp = appList.get(i).getImgBitMaP();
				if (temp != null) {
					// This runs after super.onDestroy. Each non-null icon bitmap is recycled and
					// can't be drawn again, so nothing may display these rows after this point.
					temp.recycle();
				}
			}
		}
	}
}
