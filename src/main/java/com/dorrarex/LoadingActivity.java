/*
 * Splash screen that decides where the app starts and loads saved state before any other screen
 * runs. onCreate registers error reporting and shows the layout, then init starts a worker thread.
 * That thread checks external storage and the first-install flag, and on later launches fills
 * LogicMain's static login and settings fields. It then posts a code to initHandler, and the
 * handler turns code 0, 1 or 2 into opening the home page, opening the guide page or showing a
 * dialog. Only the handler touches the UI, so all screen changes happen on the main thread.
 */
package com.dorrarex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorrarex.bean.User;
import com.dorrarex.ui.about.GuideActivity;
import com.dorrarex.ui.homepage.HomePageActivity;
import com.dorrarex.utils.SameTime;
import com.dorrarex.utils.TimeUtil;
import com.mobclick.android.MobclickAgent;
import com.calrator.wader.struct.utils.JsonParserUtil;
import com.calrator.wader.struct.utils.ShareDataUtils;
import com.calrator.wader.struct.utils.TSAuthUtil;
import com.weibo.sina.AccessToken;
import com.weibo.sina.SinaWeibo;

public class LoadingActivity extends Activity {

    private final String TAG = "LoadingActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Wrapped so that a failure inside the reporting library only logs a line and never
            // stops the splash from loading.
            MobclickAgent.onError(this);
        } catch (Exception e) {
            Log.i(TAG, "MobclickAgent.onError()" + getLocalClassName());
        }
        setContentView(R.layout.loading_layout);
        // Runs after setContentView so the loading layout is already on screen while the worker
        // thread does its reads.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Storage and preference reads run off the main thread; this thread never touches a view
        // and reports its outcome only through initHandler codes.
        new Thread() {
            @Override
            public void run() {
                if (!checkSDcard()) {
                    // Code 2 leads to the storage dialog; on this path no login or settings are
                    // loaded.
                    initHandler.sendEmptyMessage(2);
                } else {
                    // 首次安装
                    int firstInstall = ShareDataUtils.make(LoadingActivity.this).getSharedIntData(LogicMain.FIRST_INSTALL);
                    // The flag is only ever written as 1, in the handler's case 1, so a 0 here
                    // means the guide has not been shown yet; that launch skips loading login and
                    // settings entirely.
                    if (firstInstall == 0) {
                        initHandler.sendEmptyMessage(1);
                    } else {
                        // User and settings are copied into LogicMain before code 0 is sent, so
                        // the home page started by goInto reads fields that are already filled.
                        checkUserInfo();
                        checkSettings();
                        TSAuthUtil.getAuthParams();
                        initHandler.sendEmptyMessage(0);
                    }
                }
            }
        }.start();
    }

    /**
     * Built as a field initializer while the activity is constructed on the main thread, so it
     * binds to the main looper and messages sent from the worker thread are handled there.
     */
    private Handler initHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 进入主页
                    goInto();
                    break;
                case 1:// 引导页
                    // The flag is stored before the guide opens so that the next launch takes the
                    // normal path through code 0.
                    ShareDataUtils.make(LoadingActivity.this).setSharedIntData(LogicMain.FIRST_INSTALL, 1);
                    startActivity(new Intent(LoadingActivity.this, GuideActivity.class));
                    finish();
                    break;
                case 2:// 没sd卡
                    new AlertDialog.Builder(LoadingActivity.this).setTitle("提示").setMessage("没有检测到sd卡或sd卡不可用").setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The dialog's only button closes the splash, so without
                                    // storage the app shows no further screen.
                                    LoadingActivity.this.finish();
                                }
                            }).show();
                    break;
            }
        }
    };

    /**
     * 进入
     */
    private void goInto() {
        // finish follows at once so that pressing back on the home page does not return to the
        // splash.
        startActivity(new Intent(this, HomePageActivity.class));
        finish();
        // 检查版本
        new Thread() {
            public void run() {
                // setPackage limits the action string to a service inside this app rather than any
                // app declaring the same action.
                startService(new Intent("com.calrator.service.CHECK_VERSION_SERVICE").setPackage(getPackageName()));
            }
        }.start();
    }

    /**
     * 检查设置
     */
    private void checkSettings() {
        // Both values replace the false defaults in LogicMain and stay in memory for the rest of
        // the process.
        LogicMain.askAutoShare = ShareDataUtils.make(this).getSharedBooleanData(LogicMain.SETTING_ASK_AUTO_SHARE);
        // 提醒新求助
        LogicMain.alertNews = ShareDataUtils.make(this).getSharedBooleanData(LogicMain.SETTING_ALERT_NEWS);
    }

    /**
     * 检查用户信息
     */
    private void checkUserInfo() {
        // The stored source picks the branch: empty or missing means never logged in, "ask" loads
        // name and password only, and any other value (sina or qq) restores the user from saved
        // JSON.
        String userFrom = ShareDataUtils.make(this).getSharedStringData(LogicMain.USER_FROM);
        if (userFrom == null || userFrom.equalsIgnoreCase("")) {
            LogicMain.hasLogin = false;
        } else {// 已经登录过
            if (userFrom.equalsIgnoreCase(LogicMain.USER_FROM_YWBD)) {// 问问宝典
                LogicMain.ywbdUserName = ShareDataUtils.make(this).getSharedStringData(LogicMain.USERNAME);
                LogicMain.ywbdPassWord = ShareDataUtils.make(this).getSharedStringData(LogicMain.PASSWORD);
                // For this source hasLogin stays false; only the saved credentials are made
                // available for a later sign-in.
                LogicMain.hasLogin = false;
            } else {// 新浪或qq登录
                if (userFrom.equalsIgnoreCase(LogicMain.USER_FROM_SINA)) {// sina
                    String token = ShareDataUtils.make(this).getSharedStringData(LogicMain.USER_ACCESS_TOKEN);
                    String tokenSecret = ShareDataUtils.make(this).getSharedStringData(LogicMain.USER_ACCESS_TOKEN_SECRET);
                    // Only sina logins hand the saved token pair to the SinaWeibo singleton; qq
                    // logins go straight to the JSON below.
                    AccessToken accessToken = new AccessToken(token, tokenSecret, "");
                    SinaWeibo.getInstance().setAccessToken(accessToken);
                }
                // 用户信息
                String userInfoJson = ShareDataUtils.make(this).getSharedStringData(LogicMain.USER_JSON);
                Log.d(TAG, "userInfoJson: " + userInfoJson);
                if (userInfoJson == null || userInfoJson.equalsIgnoreCase("")) {
                    LogicMain.hasLogin = false;
                    // With no saved user JSON the token secret is wiped, so that part of the login
                    // is not restored on later launches.
                    ShareDataUtils.make(LoadingActivity.this).setSharedStringData(LogicMain.USER_ACCESS_TOKEN_SECRET, null);// 清空save
                } else {
                    try {
                        LogicMain.user = (User) JsonParserUtil.parseStringToObject(userInfoJson, User.class);
                        LogicMain.userFrom = userFrom;
                        LogicMain.hasLogin = true;
                        // getSdate is read as seconds and scaled to milliseconds, e.g.
                        // "1300000000" becomes 1300000000000; a null or non-numeric value throws
                        // NumberFormatException, which is caught below.
                        SameTime st = TimeUtil.compareWithCurrent(Long.valueOf(LogicMain.user.getSdate()) * 1000);
                        if (st.isSameDay()) {
                            Log.d(TAG, "you have signed today");
                            LogicMain.signed = true;
                        } else {
                            Log.d(TAG, "you have not signed today");
                            LogicMain.signed = false;
                        }
                    } catch (Exception e) {
                        // Any failure while parsing the JSON or the date ends here, marking the
                        // user as logged out and wiping the token secret.
                        LogicMain.hasLogin = false;
                        ShareDataUtils.make(LoadingActivity.this).setSharedStringData(LogicMain.USER_ACCESS_TOKEN_SECRET, null);// 清空save
                        Log.d(TAG, "parser fail on checkUserInfo() :" + e);
                    }
                }
            }
        }

    }

    private boolean checkSDcard() {
        // Only MEDIA_MOUNTED counts as usable; states such as read-only or unmounted make this
        // return false.
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (!sdCardExist) {
            Log.d(TAG, "no sd card");
            return false;
        }
        return true;
    }
}
