/*
 * Checks the feedback form's validation and sending, and the recommended-apps list. The send
 * helper fills both fields, presses the title's right button and reads the latest toast.
 * Server-side effects are read from Host.server.feedback, indexed by the size it had before. The
 * apps screen loads its list and icons in the background, so the test waits until three rows and
 * two icons are present.
 */
package com.dorrarex.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.calrator.util.MD5Util;
import com.dorrarex.Host;
import com.dorrarex.R;
import com.dorrarex.bean.App;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5: feedback and the recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndAppsTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    /**
     * Returns the toast text after the click. This is only the validation message, since a
     * successful send answers later.
     */
    private static String send(FeedbackActivity feedback, String contact, String text) {
        ((EditText) feedback.findViewById(R.id.feedback_contact_information_text)).setText(contact);
        ((EditText) feedback.findViewById(R.id.feedback_content_text)).setText(text);
        feedback.findViewById(R.id.title_btn_right).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void feedbackNeedsAnEmailOrPhoneAndATextThenIsSentAndCleared() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // New feedback is appended, so the entry sent below lands at index kept.
        int kept = Host.server.feedback.size();
        // A contact of only a space counts as empty.
        assertEquals(feedback.getString(R.string.feedback_email_null), send(feedback, " ", "好用"));
        String wrong = feedback.getString(R.string.email_or_phone_erro);
        assertEquals(wrong, send(feedback, "不是邮箱", "好用"));
        // A well-formed address with a 30-letter local part is refused like a non-address.
        assertEquals(wrong, send(feedback, "a".repeat(30) + "@example.com", "好用"));
        // A phone number passes as contact, and the empty text is what gets refused.
        assertEquals(feedback.getString(R.string.feedback_content_null), send(feedback, "13800001111", ""));
        // None of the refused sends reached the server.
        assertEquals(kept, Host.server.feedback.size());

        send(feedback, "reader@example.com", "希望增加\n更多分类");
        Host.waitUntil("the reply", () -> feedback.getString(R.string.feedback_send_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = Host.server.feedback.get(kept);
        assertEquals("reader@example.com", sent.get("email"));
        // The newline in the text reaches the server as a space, e.g. "希望增加\n更多分类" becomes "希望增加
        // 更多分类".
        assertEquals("希望增加 更多分类", sent.get("text"));
        assertEquals("", ((EditText) feedback.findViewById(R.id.feedback_content_text)).getText().toString());
    }

    @Test
    public void recommendedAppsShowTheirCachedIconsAndOpenOnlyHttpLinks() {
        AppsRecommendActivity apps = Robolectric.buildActivity(AppsRecommendActivity.class).setup().get();
        ListView list = apps.findViewById(R.id.apps_recommend_listview);
        // Rows 0 and 2 get icons. Row 1 never does, so the wait cannot include it.
        Host.waitUntil("the apps and their icons", () -> list.getAdapter().getCount() == 3
                && ((App) list.getAdapter().getItem(0)).getImgBitMaP() != null
                && ((App) list.getAdapter().getItem(2)).getImgBitMaP() != null);
        App first = (App) list.getAdapter().getItem(0);
        assertEquals("健康百科", first.getName());
        assertTrue(new File(first.getPicCachePath("img")).length() > 0);
        // The second app has neither a bitmap nor a cached image file.
        App removed = (App) list.getAdapter().getItem(1);
        assertNull(removed.getImgBitMaP());
        assertFalse(new File(removed.getPicCachePath("img")).exists());

        list.performItemClick(null, 0, 0);
        Intent open = Host.next();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://app.example/apk/baike.apk", open.getDataString());
        // Row 2's link is not http, so no intent starts and an error toast shows instead.
        list.performItemClick(null, 2, 2);
        assertNull(Host.next());
        assertEquals(apps.getString(R.string.app_down_path_error), ShadowToast.getTextOfLatestToast());
        // parseToMD5 yields 32 characters, the length of a hex MD5.
        assertEquals(32, MD5Util.parseToMD5(first.getImg()).length());
    }
}
