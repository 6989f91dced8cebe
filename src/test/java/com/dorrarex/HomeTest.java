/*
 * Tests the home screen's title buttons, its bottom tabs and the exit dialog, with and without a
 * login. Each click is judged by the next started activity, which next() pops from Robolectric's
 * queue. Buttons and tabs that need a user go to login first and, after Host.loginAs, reach their
 * own screen. Switching tabs also finishes home, while going to login keeps it. The exit test
 * confirms the back-key dialog and then waits for home to finish, for the user JSON to be stored
 * and for an old cached picture to be deleted.
 */
package com.dorrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.dorrarex.bean.User;
import com.dorrarex.ui.about.AboutActivity;
import com.dorrarex.ui.ask.AskActivity;
import com.dorrarex.ui.homepage.HomePageActivity;
import com.dorrarex.ui.login.LoginActivity;
import com.dorrarex.ui.say.SayActivity;
import com.dorrarex.ui.vote.VoteActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 2: home, the bottom tabs and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    private static HomePageActivity home() {
        return Robolectric.buildActivity(HomePageActivity.class).setup().get();
    }

    private static String next() {
        // Assumes the click started an activity; no activity would give null and end the test with
        // an exception.
        return Host.next().getComponent().getClassName();
    }

    @Test
    public void homeButtonsOpenAboutLoginAskAndVoteAfterLogin() throws Exception {
        HomePageActivity home = home();
        home.findViewById(R.id.title_btn_left).performClick();
        assertEquals(AboutActivity.class.getName(), next());
        home.findViewById(R.id.title_btn_right).performClick();
        assertEquals(LoginActivity.class.getName(), next());
        home.findViewById(R.id.homepage_ibtn_ask).performClick();
        // Asking needs no login, unlike voting.
        assertEquals(AskActivity.class.getName(), next());
        home.findViewById(R.id.homepage_ibtn_vote).performClick();
        assertEquals(LoginActivity.class.getName(), next());
        // The same home instance is clicked again after login, so the check is made at click time.
        Host.loginAs("qq", "qq-openid-2", "老中医");
        home.findViewById(R.id.homepage_ibtn_vote).performClick();
        assertEquals(VoteActivity.class.getName(), next());
    }

    @Test
    public void tabsMoveBetweenScreensAndAskForLoginFirst() throws Exception {
        HomePageActivity home = home();
        home.findViewById(R.id.basefoot_bottom_tab_vote).performClick();
        assertEquals(LoginActivity.class.getName(), next());
        home.findViewById(R.id.basefoot_bottom_tab_personal).performClick();
        assertEquals(LoginActivity.class.getName(), next());
        // Going to login keeps home open. Moving to another tab finishes it, as the later
        // assertions check.
        assertFalse(home.isFinishing());
        home.findViewById(R.id.basefoot_bottom_tab_experts).performClick();
        assertEquals(SayActivity.class.getName(), next());
        assertTrue(home.isFinishing());

        Host.loginAs("qq", "qq-openid-2", "老中医");
        // A new home is built after login, so the vote tab's check uses the logged-in user.
        HomePageActivity again = home();
        again.findViewById(R.id.basefoot_bottom_tab_vote).performClick();
        assertEquals(VoteActivity.class.getName(), next());
        assertTrue(again.isFinishing());
    }

    @Test
    public void backOnTopScreenAsksThenSavesUserAndClearsExpiredPictures() throws Exception {
        User user = Host.loginAs("qq", "qq-openid-2", "老中医");
        // The file is placed in the picture cache folder and aged by 60 s, so the exit cleanup is
        // expected to remove it.
        File cached = new File("/sdcard/DorraRexLunJian/img/expired.jpgh");
        cached.getParentFile().mkdirs();
        // Also passes when a file left by an earlier run already exists.
        assertTrue(cached.createNewFile() || cached.exists());
        cached.setLastModified(System.currentTimeMillis() - 60000);

        HomePageActivity home = home();
        // The back key must be handled, not passed on, so the confirmation dialog is shown.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil("home to close", home::isFinishing);
        // Waits until the file is gone and the stored user JSON under USER_JSON contains this
        // user's id as "id":"<id>".
        Host.waitUntil("the user to be saved and the cache cleared", () -> !cached.exists()
                && RuntimeEnvironment.getApplication().getSharedPreferences("sharedata", Context.MODE_PRIVATE)
                        .getString(LogicMain.USER_JSON, "").contains("\"id\":\"" + user.getId() + "\""));
    }
}
