/*
 * Drives the about screen and the settings screen, reading each click's result through Host.next.
 * clickAndNext turns a started intent into either the target class name or, for intents with no
 * component, the URL they carry. The first test checks the buttons for a visitor, then builds a
 * fresh screen after a weibo login to see the settings button appear. The second test flips the
 * auto-share checkbox and resets the static flag. It then relaunches the app to see the flag
 * restored from storage.
 */
package com.dorrarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.dorrarex.ui.about.AboutActivity;
import com.dorrarex.ui.about.AppsRecommendActivity;
import com.dorrarex.ui.about.FeedbackActivity;
import com.dorrarex.ui.about.GuideActivity;
import com.dorrarex.ui.about.SettingsActivity;
import com.dorrarex.ui.homepage.HomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 3 and 6: the about hub and the settings. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    /**
     * Each call consumes one started intent. A click that starts nothing would make next null and
     * fail here.
     */
    private static String clickAndNext(AboutActivity about, int id) {
        about.findViewById(id).performClick();
        Intent next = Host.next();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    @Test
    public void aboutOpensGuideFeedbackAppsLinksAndSettingsForWeiboUsers() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Without a login the settings button is hidden.
        assertEquals(View.GONE, about.findViewById(R.id.about_ibtn_setting).getVisibility());
        assertEquals(GuideActivity.class.getName(), clickAndNext(about, R.id.about_ibtn_guide));
        assertEquals(FeedbackActivity.class.getName(), clickAndNext(about, R.id.about_ibtn_feedback));
        assertEquals(AppsRecommendActivity.class.getName(), clickAndNext(about, R.id.about_ibtn_apps));
        // Link buttons start intents with no component, so the data URL is compared instead.
        assertEquals("http://api.example/store_a.php?type=hslj", clickAndNext(about, R.id.about_ibtn_offical));
        assertEquals("http://api.example/store_a.php?type=hslj_click", clickAndNext(about, R.id.about_ibtn_app_comment));

        Host.loginAs("sina", "5001", "新浪用户");
        // A new screen is built after login, so visibility is decided with the logged-in user in
        // place.
        AboutActivity weibo = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.VISIBLE, weibo.findViewById(R.id.about_ibtn_setting).getVisibility());
        assertEquals(SettingsActivity.class.getName(), clickAndNext(weibo, R.id.about_ibtn_setting));
    }

    @Test
    public void autoShareIsKeptForTheNextLaunch() throws Exception {
        Host.loginAs("qq", "qq-openid-2", "老中医");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox autoShare = settings.findViewById(R.id.settings_share_checkbox);
        autoShare.performClick();
        assertTrue(LogicMain.askAutoShare);

        // The flag is cleared in memory so only the value stored by the click can set it again.
        LogicMain.askAutoShare = false;
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedata", Context.MODE_PRIVATE).edit()
                .putInt(LogicMain.FIRST_INSTALL, 1).commit();
        assertEquals(HomePageActivity.class.getName(), Host.launch().getComponent().getClassName());
        // The launch must have read the stored auto-share choice back into the static flag.
        assertTrue(LogicMain.askAutoShare);
    }
}
