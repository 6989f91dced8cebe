/*
 * Builds every activity listed with a logged-in QQ user and one shared intent carrying all the
 * extras below. The test passes when each screen goes through create, start and resume and has a
 * decor view. An exception thrown while a screen sets up fails the whole test, and the screen's
 * simple name in the assertion message shows which one failed. The "question" bundle is passed
 * under both "question" and "comment", and plain string extras fill in ids, names, counts and an
 * image URL. setUp resets the host state first, so earlier tests' statics don't leak into the
 * screens.
 */
package com.dorrarex;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorrarex.ui.about.AboutActivity;
import com.dorrarex.ui.about.AppsRecommendActivity;
import com.dorrarex.ui.about.FeedbackActivity;
import com.dorrarex.ui.about.GuideActivity;
import com.dorrarex.ui.about.SettingsActivity;
import com.dorrarex.ui.ask.AskActivity;
import com.dorrarex.ui.ask.AskResultActivity;
import com.dorrarex.ui.ask.AskSortActivity;
import com.dorrarex.ui.homepage.HomePageActivity;
import com.dorrarex.ui.login.LoginActivity;
import com.dorrarex.ui.login.QQWeiboAuthActivity;
import com.dorrarex.ui.login.SinaWeiboAuthActivity;
import com.dorrarex.ui.personal.CommentVoteActivity;
import com.dorrarex.ui.personal.ImageActivity;
import com.dorrarex.ui.personal.MyLetterDetailActivity;
import com.dorrarex.ui.personal.PersonalActivity;
import com.dorrarex.ui.personal.QuestionVoteActivity;
import com.dorrarex.ui.personal.UserInfoActivity;
import com.dorrarex.ui.personal.UserInfoEditActivity;
import com.dorrarex.ui.say.SayActivity;
import com.dorrarex.ui.say.SayDetailsActivity;
import com.dorrarex.ui.vote.VoteActivity;
import com.dorrarex.ui.vote.VoteSortActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen of the manifest inflates its layout and finds its views. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        // Screens that require a login get a user record fetched from the stub host.
        Host.loginAs("qq", "qq-openid-2", "老中医");
    }

    @Test
    public void everyActivityCanBeCreated() {
        // All values are strings, including the vote counts, and "votes" equals the sum of vote0
        // to vote2.
        Bundle question = new Bundle();
        question.putString("id", "1");
        question.putString("img", "http://app.example/pics/q1_s.png");
        question.putString("vote0", "1");
        question.putString("vote1", "1");
        question.putString("vote2", "1");
        question.putString("votes", "3");
        question.putString("type", "1");
        Class<?>[] screens = {LoadingActivity.class, AboutActivity.class, AppsRecommendActivity.class,
                FeedbackActivity.class, GuideActivity.class, SettingsActivity.class, AskActivity.class,
                AskResultActivity.class, AskSortActivity.class, HomePageActivity.class, LoginActivity.class,
                QQWeiboAuthActivity.class, SinaWeiboAuthActivity.class, CommentVoteActivity.class,
                ImageActivity.class, MyLetterDetailActivity.class, PersonalActivity.class,
                QuestionVoteActivity.class, UserInfoActivity.class, UserInfoEditActivity.class, SayActivity.class,
                SayDetailsActivity.class, VoteActivity.class, VoteSortActivity.class};
        for (Class<?> screen : screens) {
            // Every screen receives the same intent with every extra, whether or not that screen
            // reads them.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("question", question).putExtra("comment", question).putExtra("uid", "1")
                    .putExtra("imgUrl", "http://app.example/pics/q1_l.png").putExtra("sayId", "1")
                    .putExtra("touid", "1").putExtra("name", "健康小助手").putExtra("supportPercent", "1")
                    .putExtra("opposePercent", "1").putExtra("sumNum", "3");
            // The array is typed Class<?>, so the cast to Class<Activity> is unchecked. A class
            // that isn't an Activity would fail at build time.
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
            // The message is the screen's simple name, so a failure names the screen.
            assertNotNull(screen.getSimpleName(), activity.getWindow().getDecorView());
        }
    }
}
