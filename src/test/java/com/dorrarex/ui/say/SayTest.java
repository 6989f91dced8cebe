/*
 * Tests the experts' answer list (SayActivity) and its detail screen (SayDetailsActivity) against
 * the stub backend. The first test loads the list, opens row 1 to get an intent carrying sayId and
 * questionText, and builds the detail screen from it. It then waits for the answer text, the
 * picture and the audio button, and plays and stops the audio through Robolectric's shadow
 * MediaPlayer. The second test shrinks the page size to 1 so that the second page must be fetched
 * through the footer, with the first attempt made while offline.
 */
package com.dorrarex.ui.say;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.dorrarex.Host;
import com.dorrarex.R;
import com.dorrarex.bean.Question;
import com.dorrarex.ui.diyview.WaderListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Job 12: the experts' answers. */
@RunWith(RobolectricTestRunner.class)
public class SayTest {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @Test
    public void theExpertsListOpensAnAnswerWithItsTextPictureAndPlayableAudio() throws Exception {
        SayActivity say = Robolectric.buildActivity(SayActivity.class).setup().get();
        WaderListView list = say.findViewById(R.id.say_listview);
        // More than 2 rows means at least two questions plus the footer.
        Host.waitUntil("the answered questions", () -> list.getAdapter().getCount() > 2);
        // The footer's text uses the normal text colour once the list has loaded.
        assertEquals(say.getResources().getColor(R.color.text_color),
                ((TextView) list.lastPageLayout.getChildAt(0)).getCurrentTextColor());
        // Position 1 is expected to hold the question whose answer has sayId 1.
        list.performItemClick(null, 1, 1);
        Intent details = Host.next();
        assertEquals("1", details.getStringExtra("sayId"));
        assertEquals("生姜泡脚真的能祛寒吗？", details.getStringExtra("questionText"));

        SayDetailsActivity answer = Robolectric.buildActivity(SayDetailsActivity.class, details).setup().get();
        TextView text = answer.findViewById(R.id.say_details_buttom_text);
        Host.waitUntil("the answer", () -> text.getText().length() > 0);
        assertEquals("生姜有温经散寒的作用，泡脚水温四十度左右为宜。", text.getText().toString());
        assertEquals("专家说: 李医生",
                ((TextView) answer.findViewById(R.id.say_details_response_title)).getText().toString());
        assertEquals("中医科主任医师",
                ((TextView) answer.findViewById(R.id.say_details_specialist_introduction_title)).getText().toString());
        Host.waitUntil("the picture and the audio button",
                () -> answer.findViewById(R.id.say_details_audio_btn).getVisibility() == View.VISIBLE);

        // the host's media decoder: it is told the length of the placeholder the stub server serves
        String audio = "http://app.example/audio/say1.mp3";
        // Checks that the server serves 520 bytes, then registers a 130 ms duration with no
        // preparation delay for that URL with the shadow player, which otherwise has no media info
        // for it.
        assertEquals(520, Host.fetchBytes(audio).length);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(130, 0));
        // The screen's private MediaPlayer field mp is read by reflection so its state can be
        // checked.
        MediaPlayer player = ReflectionHelpers.getField(answer, "mp");
        answer.findViewById(R.id.say_details_audio_btn).performClick();
        Host.waitUntil("the audio playing", player::isPlaying);
        // A second click on the same button stops the playback.
        answer.findViewById(R.id.say_details_audio_btn).performClick();
        assertFalse(player.isPlaying());
    }

    @Test
    public void aNextPageThatFailsIsAskedForAgain() {
        ActivityController<SayActivity> controller = Robolectric.buildActivity(SayActivity.class);
        // The field is set before setup, so onCreate already requests pages of one question: the
        // first page gives one row plus the footer, a count of 2.
        ReflectionHelpers.setField(controller.get(), "pageCount", 1);
        SayActivity say = controller.setup().get();
        WaderListView list = say.findViewById(R.id.say_listview);
        Host.waitUntil("the first page", () -> list.getAdapter().getCount() == 2);

        // Position 1 is the footer. Tapping it while offline fails, and tapping again once online
        // must fetch the page instead of giving up.
        Host.tapOfflineThenOnline(say, () -> list.performItemClick(null, 1, 1));
        Host.waitUntil("the second page", () -> list.getAdapter().getCount() == 3);
        // After the retry, position 1 holds the second page's question, and the footer has moved
        // to position 2.
        assertEquals("生姜泡脚真的能祛寒吗？", ((Question) list.getAdapter().getItem(1)).getText());
    }
}
