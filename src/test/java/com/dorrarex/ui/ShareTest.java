package com.dorrarex.ui;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.dorrarex.Host;
import com.dorrarex.LogicMain;
import com.dorrarex.ui.homepage.HomePageActivity;
import com.weibo.sina.SinaWeibo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 18: sharing to weibo, as ask, vote and the question screens call it. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final List<Integer> results = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> results.add(msg.what));

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    private Map<String, String> share(String text, String picture) {
        int posts = Host.server.weiboPosts.size();
        Robolectric.buildActivity(HomePageActivity.class).setup().get().share2Weibo(handler, text, picture);
        Host.waitUntil("the share", () -> !results.isEmpty());
        assertEquals(Integer.valueOf(1), results.get(0));
        return Host.server.weiboPosts.get(posts);
    }

    @Test
    public void aQqShareWhosePictureIsGonePostsTheTextAlone() throws Exception {
        Host.qqAuthorized();
        LogicMain.userFrom = "qq";
        Map<String, String> post = share("只有文字", "/sdcard/DorraRexLunJian/img/gone.jpgh");
        assertEquals("只有文字", post.get("text"));
        assertEquals("false", post.get("pic"));
    }

    @Test
    public void aSinaShareReachesTheListener() throws Exception {
        SinaWeibo sina = SinaWeibo.getInstance();
        String authorize = SinaWeibo.URL_AUTHORIZE + "?oauth_token="
                + sina.generateRequestToken(RuntimeEnvironment.getApplication(), "weiboandroidsdk://TimeLineActivity").getToken();
        HttpURLConnection page = (HttpURLConnection) new URL(authorize).openConnection();
        page.setInstanceFollowRedirects(false);
        sina.addOauthverifier(page.getHeaderField("Location").replaceAll(".*oauth_verifier=", ""));
        sina.generateAccessToken(RuntimeEnvironment.getApplication());
        LogicMain.userFrom = "sina";
        assertEquals("新浪分享", share("新浪分享", "/sdcard/DorraRexLunJian/img/none.jpgh").get("text"));
    }
}
