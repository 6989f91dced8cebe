/*
 * Calls HomePageActivity.share2Weibo as other screens do and reads the outcome from two places.
 * The first is the Message.what that the share posts to a main-looper Handler. The second is the
 * posts the server records, each a map with "text" and "pic". The assertions take 1 as success and
 * 2 as failure.
 */
package com.dorrarex.ui;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.dorrarex.Host;
import com.dorrarex.LogicMain;
import com.dorrarex.ui.homepage.HomePageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 18: sharing to weibo, as ask, vote and the question screens call it. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Filled on the main looper by the handler, in the order the results arrive.
     */
    private final List<Integer> results = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> results.add(msg.what));

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    /**
     * Builds a fresh home screen for each call, then returns the first result only. A second share
     * therefore needs the list cleared first.
     */
    private int share(String text, String picture) {
        Robolectric.buildActivity(HomePageActivity.class).setup().get().share2Weibo(handler, text, picture);
        Host.waitUntil("the share", () -> !results.isEmpty());
        return results.get(0);
    }

    /**
     * The newest post is the last entry.
     */
    private static Map<String, String> lastPost() {
        return Host.server.weiboPosts.get(Host.server.weiboPosts.size() - 1);
    }

    @Test
    public void aQqShareWhosePictureIsGonePostsTheTextAlone() throws Exception {
        Host.qqAuthorized();
        LogicMain.userFrom = "qq";
        // With a picture path that does not exist, the QQ share still succeeds but posts text
        // only, so "pic" is "false".
        assertEquals(1, share("只有文字", "/sdcard/DorraRexLunJian/img/gone.jpgh"));
        assertEquals("只有文字", lastPost().get("text"));
        assertEquals("false", lastPost().get("pic"));
    }

    @Test
    public void aSinaShareUploadsThePictureAndAMissingPictureFails() throws Exception {
        Host.sinaAuthorized();
        LogicMain.userFrom = "sina";
        assertEquals(1, share("新浪分享", new File("stubs/data/pics/tea_soup.png").getAbsolutePath()));
        assertEquals("新浪分享", lastPost().get("text"));
        assertEquals("true", lastPost().get("pic"));

        int posts = Host.server.weiboPosts.size();
        // Cleared so that the next share waits for its own result and not the one already in the
        // list.
        results.clear();
        assertEquals(2, share("没有图片", "/sdcard/DorraRexLunJian/img/none.jpgh"));
        // A Sina share whose picture is missing fails with 2 and posts nothing, so the count is
        // unchanged.
        assertEquals(posts, Host.server.weiboPosts.size());
    }
}
