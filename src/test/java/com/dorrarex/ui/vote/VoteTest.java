/*
 * Tests the vote screen (VoteActivity) and its category screen (VoteSortActivity) while signed in
 * with an authorised sina account. The first test limits voting to one category, casts a
 * supporting vote with sharing on, and checks the result panel, the weibo post and the backend's
 * support count. It then lets the delayed switch to the next question run, and votes again until
 * no questions are left. The second test shows that the category screen changes the categories
 * only when OK is pressed, and that choosing no category is refused.
 * LogicMain.commentCategorysRemovedStatus is the shared state, with one entry per category.
 */
package com.dorrarex.ui.vote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorrarex.Host;
import com.dorrarex.LogicMain;
import com.dorrarex.R;
import com.dorrarex.ui.say.SayDetailsActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 11, vote on questions and their categories (and job 18's share from a vote). */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Host.sinaAuthorized();
        Host.loginAs("sina", "voter-" + System.nanoTime(), "投票者");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static VoteActivity voteScreen() {
        VoteActivity vote = Robolectric.buildActivity(VoteActivity.class).setup().get();
        // The screen loads its first question asynchronously, so callers get it only once the
        // question text is non-empty.
        Host.waitUntil("the first question", () -> text(vote, R.id.vote_up_content_text).length() > 0);
        return vote;
    }

    private static String supportsOf(String questionText) throws Exception {
        String list = Host.fetch("http://api.service.example/hslj/query/list?type=sort&sid=1&count=50&page=1");
        // (?s) lets . match newlines. The pattern finds the question's entry and then, lazily, the
        // first vote1 value after it, and the whole reply is replaced by that number. If the
        // question is missing, replaceAll returns the reply unchanged and the parseInt calls fail.
        return list.replaceAll("(?s).*\"text\":\"" + questionText + "\",\"valid\":\"[0-9]+\""
                + ".*?\"vote1\":\"([0-9]+)\".*", "$1");
    }

    @Test
    public void aVoteIsCountedSharedAndTheNextQuestionFollowsUntilNoneAreLeft() throws Exception {
        // true marks a category as removed, so only the first category (偏方秘方) supplies questions.
        LogicMain.commentCategorysRemovedStatus = new boolean[] {false, true, true, true, true, true, true};
        String before = supportsOf("蜂蜜加醋可以降血压吗？");
        VoteActivity vote = voteScreen();
        assertEquals("蜂蜜加醋可以降血压吗？", text(vote, R.id.vote_up_content_text));
        assertEquals("偏方秘方", text(vote, R.id.vote_up_content_category_text));
        assertEquals(View.GONE, vote.findViewById(R.id.vote_ibtn_specialist_say).getVisibility());

        // Takes the size before voting, so the share this vote causes is the entry at index posts.
        int posts = Host.server.weiboPosts.size();
        ((CheckBox) vote.findViewById(R.id.vote_up_content_checkbox_share)).performClick();
        ((EditText) vote.findViewById(R.id.vote_down_content_text)).setText("有\n道理");
        vote.findViewById(R.id.vote_down_content_ibtn_support).performClick();
        // The result panel and its percentages are checked right after the click, before waiting
        // for the network vote and the share.
        assertEquals(View.VISIBLE, vote.findViewById(R.id.vote_result).getVisibility());
        assertEquals("支持：100%", text(vote, R.id.vote_result_support_percent_text));
        assertEquals("反对：0%", text(vote, R.id.vote_result_oppose_percent_text));
        Host.waitUntil("the vote and the share", () -> Host.server.weiboPosts.size() > posts);
        Map<String, String> post = Host.server.weiboPosts.get(posts);
        assertTrue(post.get("text"), post.get("text").contains("支持"));
        // The shared post carried a picture.
        assertEquals("true", post.get("pic"));
        // The backend's support count rose by exactly one.
        assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(supportsOf("蜂蜜加醋可以降血压吗？")));

        // Idles the main looper for 1.6 s so the delayed switch to the next question runs; it also
        // clears the comment field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals("生姜泡脚真的能祛寒吗？", text(vote, R.id.vote_up_content_text));
        assertEquals("", text(vote, R.id.vote_down_content_text));
        // This question has an expert answer, so the expert button is visible and opens
        // SayDetailsActivity with sayId 1.
        assertEquals(View.VISIBLE, vote.findViewById(R.id.vote_ibtn_specialist_say).getVisibility());
        vote.findViewById(R.id.vote_ibtn_specialist_say).performClick();
        Intent say = Host.next();
        assertEquals(SayDetailsActivity.class.getName(), say.getComponent().getClassName());
        assertEquals("1", say.getStringExtra("sayId"));

        // A neutral vote on the last question of the category leaves nothing more to show, so
        // after the same delay the no-questions hint appears.
        vote.findViewById(R.id.vote_down_content_ibtn_neutral).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.VISIBLE, vote.findViewById(R.id.vote_tv_no_questions_hint).getVisibility());
    }

    @Test
    public void theCategoryScreenChangesTheCategoriesOnlyOnOk() {
        VoteActivity vote = voteScreen();
        ShadowActivity shadow = shadowOf(vote);

        vote.findViewById(R.id.title_btn_right).performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        VoteSortActivity cancelled = Robolectric.buildActivity(VoteSortActivity.class, request.intent).setup().get();
        GridView grid = cancelled.findViewById(R.id.comment_categorys);
        // The clicked cell is passed as the view, so the grid's listener toggles the first
        // category on this screen only.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        cancelled.findViewById(R.id.title_btn_left).performClick();
        // Cancelling returns RESULT_CANCELED, and all seven statuses are still false (new
        // boolean[7]), so the toggle was never applied.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertArrayEquals(new boolean[7], LogicMain.commentCategorysRemovedStatus);

        // Each case builds a new category screen from the same request intent and passes its
        // result back by hand with receiveResult.
        VoteSortActivity none = Robolectric.buildActivity(VoteSortActivity.class, request.intent).setup().get();
        GridView all = none.findViewById(R.id.comment_categorys);
        // Clicking all seven cells toggles every category, which leaves none selected.
        for (int i = 0; i < 7; i++) {
            all.performItemClick(all.getAdapter().getView(i, null, all), i, i);
        }
        none.findViewById(R.id.comment_category_ibtn).performClick();
        shadow.receiveResult(request.intent, shadowOf(none).getResultCode(), null);
        // The vote screen rejects an empty choice with the vote_no_select_sorts toast.
        assertEquals(vote.getString(R.string.vote_no_select_sorts), ShadowToast.getTextOfLatestToast());

        VoteSortActivity women = Robolectric.buildActivity(VoteSortActivity.class, request.intent).setup().get();
        GridView third = women.findViewById(R.id.comment_categorys);
        // Only the third cell is clicked on this fresh screen; after OK, the vote screen is
        // expected to load a question from 女性健康.
        third.performItemClick(third.getAdapter().getView(2, null, third), 2, 2);
        women.findViewById(R.id.comment_category_ibtn).performClick();
        shadow.receiveResult(request.intent, shadowOf(women).getResultCode(), null);
        Host.waitUntil("a question of the new category",
                () -> "女性健康".equals(text(vote, R.id.vote_up_content_category_text)));
    }
}
