/*
 * Endpoint constants for the app's server, grouped by feature: questions and examples, votes,
 * private letters, talks, user profile, feedback and notices. Every value is a full literal string
 * and none is built from BASE_URL. Changing the host or path therefore means editing every
 * constant by hand. A few entries lie outside the common path, at the host root, for store and
 * version pages.
 */
package com.dorrarex;

/**
 * 
 * 类描述：url
 */
public class Urls {
    /**
     * No other constant in this class is built from this value, so it changes nothing else here.
     */
    public static final String BASE_URL = "http://app.example/hslj/";

    public static final String ASK_EXAMPLE_URL = "http://app.example/hslj/query/clue";
    public static final String ASK_QUESTION_URL = "http://app.example/hslj/query/post";
    public static final String QUESTION_SORT_LIST_URL = "http://app.example/hslj/query/sort";
    public static final String QUESTION_LIST_URL = "http://app.example/hslj/query/list";
    public static final String SAY_DETAIL_URL = "http://app.example/hslj/query/valid";
    /**
     * Same endpoint as QUESTION_LIST_URL but with its query string already in place, so callers
     * adding parameters must join them with an ampersand.
     */
    public static final String SAY_QUESTION_LIST_URL = "http://app.example/hslj/query/list?type=valid";

    public static final String Comment_URL = "http://app.example/hslj/query/vote";

    /**
     * Sits at the host root, outside the common path used by the other endpoints, as do
     * APK_INFO_URL and APP_OFFICIAL_URL.
     */
    public static final String APP_COMMENT_URL = "http://app.example/store_a.php?type=hslj_click";

    public static final String APK_INFO_URL = "http://app.example/version.php?app=hslj_apk";

    public static final String LETTER_LIST_URL = "http://app.example/hslj/msg/list";

    public static final String LETTER_DETAIL_URL = "http://app.example/hslj/msg/get";

    public static final String LETTER_DELETE_URL = "http://app.example/hslj/msg/del";

    public static final String LETTER_SEND_URL = "http://app.example/hslj/msg/post";

    public static final String CLOSE_CONVERSATION_URL = "http://app.example/hslj/talk/close";

    public static final String VOTE_URL = "http://app.example/hslj/vote/post";

    public static final String VOTE_BEST = "http://app.example/hslj/vote/best";

    public static final String VOTE_LIST_URL = "http://app.example/hslj/vote/list";

    public static final String TALK_LIST_URL = "http://app.example/hslj/talk/list";

    public static final String SEND_TALK_MSG_URL = "http://app.example/hslj/talk/post";

    public static final String GET_USERINFO_URL = "http://app.example/hslj/user/get";

    public static final String SET_USERINFO_URL = "http://app.example/hslj/user/set";

    public static final String USER_SIGN_URL = "http://app.example/hslj/user/sign";

    public static final String SET_FACE_URL = "http://app.example/hslj/user/img";

    public static final String FEEDBACK_URL = "http://app.example/hslj/other/feedback";

    public static final String NOTICE_URL = "http://app.example/hslj/valid/notice";
    public static final String RECOMMEND_APPS_URL = "http://app.example/hslj/other/comapp";
    public static final String APP_OFFICIAL_URL = "http://app.example/store_a.php?type=hslj";
}
