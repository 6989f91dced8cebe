/*
 * Drives the launch screen through its three outcomes: first run, a later run with stored login
 * and settings, and a missing SD card. Host.prepare runs before each test. Host.launch gives back
 * the intent that the launch started, and Host.next gives the next started intent, or null when
 * none was started. Preferences in "sharedata" are what the launch reads to tell a first run from
 * a later one and to restore the user. Work the app does in the background is awaited with
 * Host.waitUntil, whose first argument names what is awaited.
 */
package com.dorrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.calrator.wader.struct.utils.TSAuthUtil;
import com.dorrarex.bean.User;
import com.dorrarex.ui.about.GuideActivity;
import com.dorrarex.ui.diyview.WaderScrollLayout;
import com.dorrarex.ui.homepage.HomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 1, launch: also the command that launches the app under Robolectric against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @Test
    public void firstRunShowsTheGuideWhoseStartOpensHome() {
        // With nothing stored in preferences, the launch picks the guide.
        Intent guide = Host.launch();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity guideScreen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        WaderScrollLayout pages = guideScreen.findViewById(R.id.guide_scrolllayout);
        assertEquals(3, pages.getChildCount());
        // The guide has three pages, indexed 0 to 2, so 2 is the last page, the one the start
        // button is checked on.
        pages.setToScreen(2);
        assertEquals(2, pages.getCurScreen());
        // The start button does three things, each asserted below: it opens home, finishes the
        // guide, and sends a broadcast whose action is the first one recorded.
        guideScreen.findViewById(R.id.guide_ibtn_start).performClick();
        assertEquals(HomePageActivity.class.getName(), Host.next().getComponent().getClassName());
        assertTrue(guideScreen.isFinishing());
        assertEquals("******finishself*******",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void laterRunRestoresLoginAndSettingsThenOpensHomeAndChecksVersion() throws Exception {
        User user = Host.loginAs("qq", "qq-openid-2", "老中医");
        // The embedded quotes and trailing backslash make the intro round-trip through
        // toJsonString and back, so escaping is tested on both sides.
        user.setIntro("常说\"多喝水\"\\");
        // Preparing again after loginAs means the preferences written next are the last state set
        // before the launch, so the restore reads only them.
        Host.prepare();
        // FIRST_INSTALL set to 1 marks this as a later run, which sends the launch to home instead
        // of the guide.
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedata", Context.MODE_PRIVATE).edit()
                .putInt(LogicMain.FIRST_INSTALL, 1).putString(LogicMain.USER_FROM, "qq")
                .putString(LogicMain.USER_JSON, user.toJsonString())
                .putBoolean(LogicMain.SETTING_ASK_AUTO_SHARE, true).commit();

        assertEquals(HomePageActivity.class.getName(), Host.launch().getComponent().getClassName());
        assertTrue(LogicMain.hasLogin);
        assertEquals(user.getId(), LogicMain.user.getId());
        assertEquals(user.getIntro(), LogicMain.user.getIntro());
        assertEquals("qq", LogicMain.userFrom);
        // Sign-in state is not among the stored values, so it starts false.
        assertFalse(LogicMain.signed);
        assertTrue(LogicMain.askAutoShare);
        // The restore also puts the auth token into TSAuthUtil's parameters.
        assertTrue(TSAuthUtil.getAuthParams().getParam("token").getValue().startsWith("tk"));
        // The version check starts after the launch returns, so the test waits on peek, which
        // leaves the service queued. The get below then takes it off the queue.
        Host.waitUntil("the version check to start",
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertEquals("com.calrator.service.CHECK_VERSION_SERVICE",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void withoutSdCardAnAlertClosesTheApp() {
        // Without external storage, the loading screen shows an alert rather than going on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Host.waitUntil("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil("the app to close", loading::isFinishing);
        // Closing through the alert starts no other screen.
        assertNull(Host.next());
    }
}
