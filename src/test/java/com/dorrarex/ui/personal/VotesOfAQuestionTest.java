/*
 * Tests the two vote screens the personal center opens from its list rows: QuestionVoteActivity
 * for a question the user asked, and CommentVoteActivity for a question the user voted on. Each
 * test first seeds the backend by posting a question through Host.server and votes through plain
 * HTTP calls under several fresh logins. It then signs in as the viewer and follows the first row
 * of the chosen personal-center tab to get the screen's intent. The screens keep one list per tab
 * (allList and commentList), and the shared list view always has one footer row, so row counts
 * subtract one.
 */
package com.dorrarex.ui.personal;

import static com.dorrarex.ui.personal.PersonalTest.ready;
import static com.dorrarex.ui.personal.PersonalTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorrarex.Host;
import com.dorrarex.R;
import com.dorrarex.bean.User;
import com.dorrarex.bean.Vote;
import com.dorrarex.ui.diyview.WaderListView;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 14: the votes on a question of mine, and on a question I voted on. */
@RunWith(RobolectricTestRunner.class)
public class VotesOfAQuestionTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    /** The screen the personal center opens for its first row in the given tab. */
    private static Intent fromPersonalCenter(int tab) {
        // Each call builds a new personal center, so the clicked tab decides which of the user's
        // lists supplies row 0.
        PersonalActivity personal = PersonalTest.personal();
        personal.findViewById(tab).performClick();
        WaderListView list = ready(personal).findViewById(R.id.person_center_listview);
        // Clicks row 0, the first entry of the list; the following Host.next is expected to yield
        // the intent that click started.
        list.performItemClick(null, 0, 0);
        return Host.next();
    }

    /** The votes both tabs of the screen hold. */
    private static int loaded(Activity votes) {
        // Reads the private fields allList and commentList by reflection, so renaming them in the
        // activity breaks this helper. The sum covers both tabs, which lets a wait notice a page
        // that arrived for the tab not on screen.
        return ReflectionHelpers.<List<?>>getField(votes, "allList").size()
                + ReflectionHelpers.<List<?>>getField(votes, "commentList").size();
    }

    private static View row(WaderListView list, int position) {
        // Asks the adapter for a fresh row with no view to recycle, so clicks go to the listeners
        // the adapter sets on the view it returns.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void myQuestionShowsAllAndCommentedVotesAndChoosesTheBest() throws Exception {
        // The external id is kept so the asker can sign in again later and be the same user.
        String external = "best-" + System.nanoTime();
        String asker = Host.loginAs("qq", external, "求最佳").getId();
        String qid = Host.server.postQuestionFor(asker, "熬夜后喝咖啡好吗？");
        // Two votes on the question: one with a comment from uid 2, and one with empty text from
        // another new user. That is why the header reads 共2票 while the first tab shows only one
        // row.
        Host.fetch("http://api.service.example/hslj/vote/post?uid=2&type=1&qid=" + qid + "&text="
                + URLEncoder.encode("少喝为好", "UTF-8"));
        User silent = Host.loginAs("qq", "silent-" + System.nanoTime(), "不留言");
        Host.fetch("http://api.service.example/hslj/vote/post?type=2&text=&qid=" + qid + "&uid=" + silent.getId());

        // Signing in as the asker again after the second voter's login makes the personal center
        // list this asker's question.
        Host.loginAs("qq", external, "求最佳");
        Intent open = fromPersonalCenter(R.id.person_center_tabgroup_tab_left);
        QuestionVoteActivity votes = ready(Robolectric.buildActivity(QuestionVoteActivity.class, open).setup().get());
        assertEquals("熬夜后喝咖啡好吗？", text(votes, R.id.question_info_content));
        assertEquals("共2票", text(votes, R.id.question_info_comment_sum_num));
        WaderListView list = votes.findViewById(R.id.question_vote_listview);
        // Only the vote that has text is listed, plus the footer row.
        assertEquals(1, list.getAdapter().getCount() - 1);
        assertEquals("少喝为好", ((TextView) row(list, 0).findViewById(R.id.comment_vote_listview_item_content_text))
                .getText().toString());

        // back to the first tab while the other tab's page is on its way: it lands in its own tab
        votes.findViewById(R.id.question_vote_tabgroup_tab_left).performClick();
        votes.findViewById(R.id.question_vote_tabgroup_tab_right).performClick();
        // 3 is the one comment already loaded plus the two votes of the all-votes page.
        Host.waitUntil("the all-votes page", () -> loaded(votes) == 3);
        // The all-votes page arrived after the screen had switched back to the comments tab, so it
        // went into its own list and the comments tab still shows one row.
        assertEquals(1, list.getAdapter().getCount() - 1);
        votes.findViewById(R.id.question_vote_tabgroup_tab_left).performClick();
        ready(votes);
        // The all-votes tab lists both votes.
        assertEquals(2, list.getAdapter().getCount() - 1);
        // Starring row 1 of the all-votes tab must mark uid 2's commented vote as best on the
        // backend, which the regex on the vote list checks.
        row(list, 1).findViewById(R.id.comment_vote_listview_item_ibtn_star).performClick();
        ready(votes);
        assertTrue(Host.fetch("http://mapi.example/hslj/vote/list?reply=0&count=10&page=1&qid=" + qid)
                .matches(".*\"uid\":\"2\",\"type\":\"1\",\"text\":\"少喝为好\",\"isnew\":\"1\",\"best\":\"1\".*"));

        // The voter's photo opens UserInfoActivity, a row click opens MyLetterDetailActivity, and
        // the question's photo opens the picture screen.
        row(list, 0).findViewById(R.id.comment_vote_listview_item_photo).performClick();
        Intent voter = Host.next();
        assertEquals(UserInfoActivity.class.getName(), voter.getComponent().getClassName());
        list.performItemClick(null, 1, 1);
        assertEquals(MyLetterDetailActivity.class.getName(), Host.next().getComponent().getClassName());
        votes.findViewById(R.id.question_info_photo).performClick();
        Intent picture = Host.next();
        // The question picture is passed as a URL ending in _l.png.
        assertTrue(picture.getStringExtra("imgUrl").endsWith("_l.png"));
    }

    @Test
    public void theVotesOfAQuestionIVotedOnPageThroughTheCommentsTab() throws Exception {
        // The question belongs to uid 2. Eleven other users each post a vote with its own text,
        // and then the signed-in user adds one, which gives 12 votes with text, more than one
        // page.
        String qid = Host.server.postQuestionFor("2", "饭后散步有什么好处？");
        for (int i = 0; i < 11; i++) {
            User other = Host.loginAs("qq", "commenter-" + i + "-" + System.nanoTime(), "评论者" + i);
            Host.fetch("http://api.service.example/hslj/vote/post?type=0&uid=" + other.getId() + "&qid=" + qid
                    + "&text=" + URLEncoder.encode("第" + i + "条评论", "UTF-8"));
        }
        User me = Host.loginAs("qq", "pager-" + System.nanoTime(), "翻页者");
        Host.fetch("http://api.service.example/hslj/vote/post?type=1&uid=" + me.getId() + "&qid=" + qid
                + "&text=" + URLEncoder.encode("我的评论", "UTF-8"));

        Intent open = fromPersonalCenter(R.id.person_center_tabgroup_tab_middle);
        CommentVoteActivity votes = ready(Robolectric.buildActivity(CommentVoteActivity.class, open).setup().get());
        assertEquals("饭后散步有什么好处？", text(votes, R.id.question_info_content));
        WaderListView list = votes.findViewById(R.id.question_vote_listview);
        // The first page holds 10 rows plus the footer, leaving 2 votes for the next page.
        assertEquals(10, list.getAdapter().getCount() - 1);
        votes.findViewById(R.id.question_vote_tabgroup_tab_left).performClick();
        votes.findViewById(R.id.question_vote_tabgroup_tab_right).performClick();
        // 20 is 10 rows in each tab's list after both tabs have loaded their first page.
        Host.waitUntil("the all-votes page", () -> loaded(votes) == 20);
        assertEquals(10, list.getAdapter().getCount() - 1);

        // the host scrolls to the end: the footer offers the next page, which the user taps; the
        // first tap finds the network down, the second one gets the page
        votes.onScroll(list, 0, 11, 11);
        // State 0 is SCROLL_STATE_IDLE, the point at which the screen acts on reaching the end.
        votes.onScrollStateChanged(list, 0);
        // Position 10 is the footer that follows the 10 rows.
        Host.tapOfflineThenOnline(votes, () -> list.performItemClick(null, 10, 10));
        ready(votes);
        ListAdapter rows = list.getAdapter();
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < rows.getCount() - 1; i++) {
            texts.add(((Vote) rows.getItem(i)).getText());
        }
        // 12 distinct texts means the second page added the last 2 votes without repeating any of
        // the first 10.
        assertEquals(12, texts.size());
    }
}
