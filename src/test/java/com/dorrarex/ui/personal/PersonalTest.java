/*
 * Covers the personal center: its user info, the daily sign-in, the face photo, the three tabs and
 * the letter screens. The ready helper waits for a screen's loading bar to go GONE before the test
 * reads it, and each tab switch is followed by ready. MenuChoice stands in for a context menu on a
 * long-pressed row. The test passes it to onContextItemSelected, and the menu info gives the row
 * position. State is checked on screen, in LogicMain.user and on the server.
 */
package com.dorrarex.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrarex.Host;
import com.dorrarex.LogicMain;
import com.dorrarex.R;
import com.dorrarex.bean.User;
import com.dorrarex.ui.diyview.WaderListView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 and 15: the personal center, its tabs, and the letters. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    /**
     * Text of the TextView with the given id, as a String.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static PersonalActivity personal() {
        // Waits for the first load before handing the screen back.
        return ready(Robolectric.buildActivity(PersonalActivity.class).setup().get());
    }

    /** Waits until the screen's request has come back and its loading bar is gone. */
    static <T extends Activity> T ready(T screen) {
        // The screen must have one of the two loading bars, since a screen with neither would make
        // the wait fail on a null bar.
        View bar = screen.findViewById(R.id.basefoot_progressBar_layout) != null
                ? screen.findViewById(R.id.basefoot_progressBar_layout) : screen.findViewById(R.id.base_progressBar_layout);
        Host.waitUntil("the reply", () -> bar.getVisibility() == View.GONE);
        return screen;
    }

    /** The host's context menu: the item chosen on a long-pressed row. */
    static class MenuChoice extends RoboMenuItem {
        /**
         * The row returned as the menu info's position and id.
         */
        private final int position;

        MenuChoice(int item, int position) {
            super(item);
            this.position = position;
        }

        @Override
        public ContextMenu.ContextMenuInfo getMenuInfo() {
            // No target view is given. The chosen row is read from the position.
            return new AdapterView.AdapterContextMenuInfo(null, position, position);
        }
    }

    @Test
    public void theCenterShowsTheUserSignsInOnceADayAndTakesANewPhoto() throws Exception {
        // A fresh openid per run gives a new user with zero beans and no sign-in today.
        User user = Host.loginAs("qq", "person-" + System.nanoTime(), "个人中心");
        PersonalActivity personal = personal();
        assertEquals("个人中心", text(personal, R.id.user_info_username));
        assertEquals("0", text(personal, R.id.user_info_health_beans_num));
        ImageView face = personal.findViewById(R.id.user_info_userphoto);
        // With no face set, the male default picture shows.
        assertEquals(R.drawable.default_userface_male_big, shadowOf(face.getDrawable()).getCreatedFromResId());

        personal.findViewById(R.id.title_btn_right).performClick();
        Host.waitUntil("the sign-in", () -> LogicMain.signed);
        // Signing in adds one bean, from 0 to 1.
        assertEquals("1", text(personal, R.id.user_info_health_beans_num));
        // A new screen sees today's sign-in and disables the button.
        assertFalse(personal().findViewById(R.id.title_btn_right).isEnabled());
        LogicMain.signed = false; // as on a second phone that has not seen today's sign-in
        personal().findViewById(R.id.title_btn_right).performClick();
        // The server refuses a second sign-in on the same day, and the bean count stays at 1.
        Host.waitUntil("the refusal", () -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", LogicMain.user.getBeans());

        face.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_for_takephoto_ibtn_select).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(personal).getNextStartedActivityForResult();
        File photo = File.createTempFile("face", ".png");
        photo.deleteOnExit();
        Files.write(photo.toPath(), Host.fetchBytes("http://app.example/pics/face2_l.png"));
        shadowOf(personal).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Host.waitUntil("the new photo", () -> "头像设置成功".equals(ShadowToast.getTextOfLatestToast()));
        String url = LogicMain.user.getFace();
        // The upload returns the small image's address, and the large one is reached by swapping
        // "_s." for "_l.".
        assertTrue(url, url.startsWith("http://app.example/pics/face") && url.endsWith("_s.png"));
        assertTrue(Host.fetchBytes(url.replace("_s.", "_l.")).length > 0);
        // The server's user record now holds the new face address.
        assertTrue(Host.fetch("http://mapi.example/hslj/user/get?type=uid&id=" + user.getId()).contains(url));

        // a next pick that cannot be read: the face set before stays whole
        face.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_for_takephoto_ibtn_select).performClick();
        gallery = shadowOf(personal).getNextStartedActivityForResult();
        // A file that was never written.
        Uri gone = Uri.fromFile(new File(photo.getPath() + ".gone"));
        shadowOf(personal).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(gone));
        assertEquals(personal.getString(R.string.operate_fail), ShadowToast.getTextOfLatestToast());
        // The face bitmap set before is still usable after the failed pick.
        assertFalse(LogicMain.user.getFaceBitMaP().isRecycled());
    }

    @Test
    public void theTabsListMyQuestionsVotesAndLettersWhichOpenTheirScreens() throws Exception {
        // An app-account user whose lists already hold entries, more than three rows on the first
        // tab.
        Host.loginAs("ask", "9001", "健康测试");
        PersonalActivity personal = personal();
        WaderListView list = personal.findViewById(R.id.person_center_listview);
        assertTrue(list.getAdapter().getCount() > 3);
        list.performItemClick(null, 0, 0);
        Intent question = Host.next();
        assertEquals(QuestionVoteActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("1", question.getBundleExtra("question").getString("uid"));

        // ready before the click lets the first tab finish loading. ready after waits for the
        // middle tab's load.
        ready(personal).findViewById(R.id.person_center_tabgroup_tab_middle).performClick();
        ready(personal);
        list.performItemClick(null, 0, 0);
        Intent vote = Host.next();
        assertEquals(CommentVoteActivity.class.getName(), vote.getComponent().getClassName());
        assertEquals("每天喝柠檬水能美白吗？", vote.getBundleExtra("comment").getString("text"));
        // A vote opens its comment with type "2".
        assertEquals("2", vote.getBundleExtra("comment").getString("type"));
    }

    @Test
    public void aLetterOpensWithItsNameTakesARepliesAndCanBeDeleted() throws Exception {
        User me = Host.loginAs("qq", "letters-" + System.nanoTime(), "收信人");
        // Another user, uid 2, sends this user a letter through the server so that the letters tab
        // has one conversation.
        Host.fetch("http://api.letters.example/hslj/msg/post?uid=2&touid=" + me.getId() + "&text="
                + URLEncoder.encode("你好，请问你的问题解决了吗？", "UTF-8"));
        PersonalActivity personal = personal();
        WaderListView list = personal.findViewById(R.id.person_center_listview);
        personal.findViewById(R.id.person_center_tabgroup_tab_right).performClick();
        ready(personal);

        // Menu item 1 on row 0 opens the conversation, named by the sender.
        personal.onContextItemSelected(new MenuChoice(1, 0));
        Intent open = Host.next();
        assertEquals("老中医", open.getStringExtra("name"));
        MyLetterDetailActivity letter = ready(Robolectric.buildActivity(MyLetterDetailActivity.class, open).setup().get());
        assertEquals("与老中医的私信", text(letter, R.id.tv_title_text));
        ListView talk = letter.findViewById(R.id.person_center_letter_detail_listView);
        // One message so far: the letter sent above.
        assertEquals(1, talk.getAdapter().getCount());

        letter.findViewById(R.id.person_center_letter_detail_imgBtn).performClick();
        // Sending with an empty field is refused with a toast.
        assertEquals(letter.getString(R.string.person_center_ma_letter_content), ShadowToast.getTextOfLatestToast());
        ((EditText) letter.findViewById(R.id.person_center_letter_detail_content)).setText("解决了，谢谢！");
        letter.findViewById(R.id.person_center_letter_detail_imgBtn).performClick();
        // ready waits for the reply to the send, after which the conversation shows two messages.
        ready(letter);
        assertEquals(2, talk.getAdapter().getCount());
        assertTrue(Host.fetch("http://api.letters.example/hslj/msg/get?id=" + open.getStringExtra("id"))
                .contains("解决了，谢谢！"));

        // Menu item 2 on row 0 deletes the conversation.
        personal.onContextItemSelected(new MenuChoice(2, 0));
        // The list is awaited until it holds one row.
        Host.waitUntil("the deletion", () -> list.getAdapter().getCount() == 1);
        assertEquals(personal.getString(R.string.person_center_my_letter_delete_success), ShadowToast.getTextOfLatestToast());
        // The server's list for this user is empty afterwards, with total "0".
        assertTrue(Host.fetch("http://api.service.example/hslj/msg/list?count=10&page=1&uid=" + me.getId())
                .contains("\"total\":\"0\""));
    }
}
