/*
 * Process-wide state shared by all screens as plain static fields. The key strings name saved
 * preference entries, and the USER_FROM_* values are the login sources those entries may hold.
 * LoadingActivity fills the mutable fields at startup, and adapters and other screens read them
 * afterwards.
 */
package com.dorrarex;

import android.app.Activity;

import com.dorrarex.bean.SourceUser;
import com.dorrarex.bean.User;

import java.util.List;

public class LogicMain {

    public static final String SETTING_ASK_AUTO_SHARE = "setting_ask_auto_share";
    public static final String SETTING_ALERT_NEWS = "setting_alert_news";

    public static final String USER_ACCESS_TOKEN = "user_access_token";
    public static final String USER_ACCESS_TOKEN_SECRET = "user_access_token_secret";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String USER_FROM = "user_from";
    public static final String USER_FROM_SINA = "sina";
    public static final String USER_FROM_QQ = "qq";
    /**
     * This value equals the default of userFrom below, so before any restore the source reads as
     * this login type.
     */
    public static final String USER_FROM_YWBD = "ask";
    public static final String USER_JSON = "user_json";
    public static final String FIRST_INSTALL = "first_install";

    public static Activity currentActivity;
    /**
     * Boxed Boolean fields, overwritten by LoadingActivity.checkSettings from saved preferences.
     */
    public static Boolean askAutoShare = false;
    public static Boolean alertNews = false;
    public static List<String> askExamples;
    public static int curExample = 0;// 当前示例
    public static final int TEXT_MAX_LENGTH = 140;

    public static String userFrom = "ask";
    public static String ywbdUserName = "";
    public static String ywbdPassWord = "";
    public static SourceUser sUser = new SourceUser();
    /**
     * Starts as an empty User rather than null, so adapters can call user.getId() before anyone
     * has logged in.
     */
    public static User user = new User();
    /**
     * Becomes true only after saved user JSON parses without error in
     * LoadingActivity.checkUserInfo.
     */
    public static boolean hasLogin = false;
    public static boolean signed = false;

    // 评论分类的移除状态
    public static boolean[] commentCategorysRemovedStatus = new boolean[7];
}
