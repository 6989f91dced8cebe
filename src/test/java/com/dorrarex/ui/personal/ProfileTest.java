/*
 * Robolectric tests for three profile screens, run against the backend that Host.prepare sets up.
 * They cover another user's profile opened by a uid extra, editing the signed-in user's profile,
 * and showing a picture from a URL. In the edit test, the personal center starts the editor for a
 * result, and the intent it records is used twice: once to build the editor and once to hand the
 * editor's result back. After the save, the data is checked in two places, the personal center's
 * views and the user record the backend returns. Asynchronous loads are awaited through
 * PersonalTest.ready or Host.waitUntil before any view is read.
 */
package com.dorrarex.ui.personal;

import static com.dorrarex.ui.personal.PersonalTest.ready;
import static com.dorrarex.ui.personal.PersonalTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorrarex.Host;
import com.dorrarex.LogicMain;
import com.dorrarex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 16: another user's profile, editing mine, and a large picture. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Runs before every test, so each one starts from whatever state Host.prepare leaves.
     */
    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @Test
    public void anotherUsersProfileComesFromTheBackend() {
        // The expected name, sex, beans and signature below are the backend's record for uid "2",
        // so the assertions depend on that seeded user.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("uid", "2");
        UserInfoActivity profile = ready(Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get());
        assertEquals("老中医", text(profile, R.id.userinfo_username));
        assertEquals("男", text(profile, R.id.userinfo_sex));
        assertEquals("30", text(profile, R.id.userinfo_health_beans_num));
        assertEquals("签名：三十年临床经验", text(profile, R.id.userinfo_signature));
    }

    @Test
    public void editingMyProfileIsSavedAndShownInThePersonalCenter() throws Exception {
        // The nanoTime suffix gives every run a new external id, so the account being edited
        // starts from a fresh registration.
        Host.loginAs("qq", "editor-" + System.nanoTime(), "改资料");
        // Setting the sex to 女 first makes the later choice of male a real change, which the male
        // face drawable assertion depends on.
        LogicMain.user.setSex("女");
        PersonalActivity personal = PersonalTest.personal();
        personal.findViewById(R.id.title_btn_left).performClick();
        // The editor is not started by Robolectric itself; the recorded intent builds it here and
        // is reused to deliver the result back to the personal center.
        ShadowActivity.IntentForResult edit = shadowOf(personal).getNextStartedActivityForResult();
        UserInfoEditActivity editor = Robolectric.buildActivity(UserInfoEditActivity.class, edit.intent).setup().get();

        ((EditText) editor.findViewById(R.id.userinfo_edit_sms_notice_tel_text)).setText("12345");
        // "12345" fails the phone check, so the save is refused with the phonenumber_erro toast
        // and the same editor is used again with a valid number.
        editor.findViewById(R.id.title_btn_right).performClick();
        assertEquals(editor.getString(R.string.phonenumber_erro), ShadowToast.getTextOfLatestToast());

        ((EditText) editor.findViewById(R.id.userinfo_edit_sms_notice_tel_text)).setText("13912345678");
        ((EditText) editor.findViewById(R.id.userinfo_edit_description_content)).setText("每天走一万步");
        editor.findViewById(R.id.userinfo_edit_sex_radiobutton_male).performClick();
        editor.findViewById(R.id.userinfo_edit_birthday_layout).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May and the birthday text should read
        // 1990-05-03.
        date.updateDate(1990, 4, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The birthday text is only set after the dialog's callback runs, so the test waits for it
        // instead of reading it right away.
        Host.waitUntil("the date", () -> "1990-05-03".equals(text(editor, R.id.userinfo_edit_birthday_text)));
        editor.findViewById(R.id.title_btn_right).performClick();
        // Waits for the save request before checking the success toast.
        ready(editor);
        assertEquals(editor.getString(R.string.userinfo_amend_success), ShadowToast.getTextOfLatestToast());

        // The back key finishes the editor with its result code, and the next line passes that
        // code to the personal center by hand, because separately built activities do not exchange
        // results on their own.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(personal).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
        assertEquals("每天走一万步", text(personal, R.id.user_info_signature));
        assertEquals("男", text(personal, R.id.user_info_sex));
        ImageView face = personal.findViewById(R.id.user_info_userphoto);
        assertEquals(R.drawable.default_userface_male_big, shadowOf(face.getDrawable()).getCreatedFromResId());
        // Reads the record back from the backend, proving the birth date and phone were sent and
        // not only shown on screen.
        String stored = Host.fetch("http://mapi.example/hslj/user/get?type=uid&id=" + LogicMain.user.getId());
        assertTrue(stored.contains("\"birth\":\"1990-05-03\",\"phone\":\"13912345678\""));
    }

    @Test
    public void theLargePictureOfTheUrlIsShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra("imgUrl", "http://app.example/pics/q5_s.png");
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        ImageView view = image.findViewById(R.id.image);
        // The picture is fetched asynchronously, so the drawable is null until the load finishes.
        Host.waitUntil("the picture", () -> view.getDrawable() != null);
        assertNotNull(shadowOf(view.getDrawable()));
    }
}
