/*
 * Walks the ask screen's checks and submission. A helper fills it as a user would. It picks the
 * category from AskSortActivity, chooses a gallery picture through the photo popup and types text.
 * Results started for a result are handed back by hand with receiveResult. After submitting, the
 * test reads the user's questions back from the server. The checks run in the order the assertions
 * show. Without login, submit opens login. Then comes picture, then category, then text, and a
 * picture file gone at send time ends in a network error.
 */
package com.dorrarex.ui.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorrarex.Host;
import com.dorrarex.LogicMain;
import com.dorrarex.R;
import com.dorrarex.bean.User;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 10, ask a question (and job 18's share from ask). */
@RunWith(RobolectricTestRunner.class)
public class AskTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    /**
     * Reads the expected toast text from the activity's resources.
     */
    private static String toast(Activity activity, int text) {
        return activity.getString(text);
    }

    /** Fills the ask screen as a user does: category 女性健康 from the picker, a gallery picture, a text. */
    private static void fillIn(AskActivity ask, String text) throws Exception {
        // The shadow records each activity started for a result, and the results are fed back
        // through it.
        ShadowActivity shadow = shadowOf(ask);
        ask.findViewById(R.id.ask_select_category).performClick();
        ShadowActivity.IntentForResult sortRequest = shadow.getNextStartedActivityForResult();
        AskSortActivity sort = Robolectric.buildActivity(AskSortActivity.class, sortRequest.intent).setup().get();
        GridView grid = sort.findViewById(R.id.ask_question_categorys);
        assertEquals(7, grid.getAdapter().getCount());
        View third = grid.getAdapter().getView(2, null, grid);
        // The adapter gives back the same View for position 2 whether it is handed a recycled view
        // from position 0 or none.
        assertSame(third, grid.getAdapter().getView(2, grid.getAdapter().getView(0, null, grid), grid));
        // Index 2 of the seven categories is 女性健康, the one checked below.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertTrue(sort.isFinishing());
        // The picker's result code and intent are delivered to the ask screen by hand, since the
        // two activities run separately.
        shadow.receiveResult(sortRequest.intent, shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        assertEquals("女性健康", ((TextView) ask.findViewById(R.id.ask_selected_category_text)).getText().toString());

        ask.findViewById(R.id.ask_ibtn_getphoto).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_for_takephoto_ibtn_select).performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File photo = File.createTempFile("gallery", ".png");
        photo.deleteOnExit();
        // The picture's bytes come from the server into a temp file, which is returned as a file
        // Uri the way a gallery would return it.
        Files.write(photo.toPath(), Host.fetchBytes("http://app.example/pics/q3_l.png"));
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ((EditText) ask.findViewById(R.id.ask_edittext_question_content)).setText(text);
    }

    @Test
    public void askChecksThenPostsTheQuestionWhichAppearsInMyQuestions() throws Exception {
        // A fresh openid per run gives a new user whose question list holds only this test's
        // question.
        User user = Host.loginAs("qq", "asker-" + System.nanoTime(), "提问者");
        ActivityController<AskActivity> controller = Robolectric.buildActivity(AskActivity.class).setup();
        AskActivity ask = controller.get();
        EditText content = ask.findViewById(R.id.ask_edittext_question_content);
        // The example hints arrive in the background.
        Host.waitUntil("the example hints", () -> content.getHint() != null);
        assertEquals("例：生姜泡脚真的能祛寒吗？", content.getHint().toString());

        ask.findViewById(R.id.ask_ibtn_submit).performClick();
        // With nothing filled in, the picture is checked first.
        assertEquals(toast(ask, R.string.ask_not_picture), ShadowToast.getTextOfLatestToast());
        fillIn(ask, "");
        ask.findViewById(R.id.ask_ibtn_submit).performClick();
        // With picture and category set, the empty text is refused next.
        assertEquals(toast(ask, R.string.ask_not_question), ShadowToast.getTextOfLatestToast());

        content.setText("喝绿茶能\n提神吗？");
        ask.findViewById(R.id.ask_ibtn_submit).performClick();
        Host.waitUntil("the result screen", ask::isFinishing);
        assertEquals(AskResultActivity.class.getName(), Host.next().getComponent().getClassName());

        String mine = Host.fetch("http://api.service.example/hslj/query/list?type=mine&count=10&page=1&uid=" + user.getId());
        // The newline was sent as a space, and the chosen category is stored as the question's
        // sort.
        assertTrue(mine, mine.contains("\"text\":\"喝绿茶能 提神吗？\"") && mine.contains("\"sort\":\"女性健康\""));
        // The greedy (?s).* makes the capture take the last "img" value in the reply.
        String img = mine.replaceAll("(?s).*\"img\":\"([^\"]+)\".*", "$1");
        // The stored image is the small one, and its large version is fetched by swapping "_s."
        // for "_l.".
        assertTrue(Host.fetchBytes(img.replace("_s.", "_l.")).length > 0);

        AskActivity nextVisit = Robolectric.buildActivity(AskActivity.class).setup().get();
        // A later visit shows a different example hint than the first.
        assertEquals("例：每天喝柠檬水能美白吗？",
                ((EditText) nextVisit.findViewById(R.id.ask_edittext_question_content)).getHint().toString());
    }

    @Test
    public void askWithoutCategoryOrWithAPhotoGoneIsRefusedAndWithoutLoginOpensLogin() throws Exception {
        AskActivity ask = Robolectric.buildActivity(AskActivity.class).setup().get();
        ask.findViewById(R.id.ask_ibtn_submit).performClick();
        // Submitting while logged out opens login without checking the form.
        assertEquals("com.dorrarex.ui.login.LoginActivity", Host.next().getComponent().getClassName());

        Host.loginAs("qq", "qq-openid-2", "老中医");
        ask.findViewById(R.id.ask_ibtn_getphoto).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_for_takephoto_ibtn_new).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(ask).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // The camera path is taken from the one the media scanner last saw. The test writes the
        // photo there itself, then returns RESULT_OK with no data, as a camera does.
        File photo = new File(Host.MediaScanner.lastScanned);
        Files.write(photo.toPath(), Host.fetchBytes("http://app.example/pics/q2_l.png"));
        shadowOf(ask).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ((EditText) ask.findViewById(R.id.ask_edittext_question_content)).setText("有照片没分类");
        ask.findViewById(R.id.ask_ibtn_submit).performClick();
        // The photo is there, but no category is picked.
        assertEquals(toast(ask, R.string.ask_not_category), ShadowToast.getTextOfLatestToast());

        // a photo gone by the time it is sent: no half a question goes out, the error shows
        fillIn(ask, "照片已不在");
        // picPath is the private field holding the chosen picture, read by reflection so that its
        // file can be removed.
        new File((String) ReflectionHelpers.getField(ask, "picPath")).delete();
        ask.findViewById(R.id.ask_ibtn_submit).performClick();
        Host.waitUntil("the error", () -> toast(ask, R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open after the error.
        assertFalse(ask.isFinishing());
    }

    @Test
    public void withAutoShareAQqUserSharesTheQuestionFirst() throws Exception {
        Host.qqAuthorized();
        Host.loginAs("qq", "qq-openid-7", "腾讯用户");
        LogicMain.askAutoShare = true;
        AskActivity ask = Robolectric.buildActivity(AskActivity.class).setup().get();
        fillIn(ask, "分享的问题");
        // Posts are appended, so this test's share lands at index before.
        int before = Host.server.weiboPosts.size();
        ask.findViewById(R.id.ask_ibtn_submit).performClick();
        Host.waitUntil("the result screen", ask::isFinishing);
        Intent result = Host.next();
        assertEquals(AskResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen gets 1 when the question went out.
        assertEquals(1, result.getIntExtra("result", 0));
        Map<String, String> post = Host.server.weiboPosts.get(before);
        assertTrue(post.get("text"), post.get("text").contains("分享的问题"));
        assertEquals("true", post.get("pic"));
        assertNotNull(LogicMain.user.getId());
    }
}
