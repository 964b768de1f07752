/*
 * Checks the simpler screens: the law, about and level screens show their texts, feedback is
 * refused when empty and stored when filled, and the video intro plays with a toggling button.
 * shows searches a whole view tree for an exact text, and text reads one TextView by id.
 */
package com.demo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.demo.app.AppTestBase;
import com.demo.app.server.BackendServer;
import com.demo.app.widget.VideoPlayerView;
import com.google.gson.JsonObject;
import com.sjin.sign.demo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class InfoScreensTest extends AppTestBase {

    /** Whether the view tree shows this text. */
    private static boolean shows(View view, String text) {
        // A TextView matches only if its whole text equals the given text; a ViewGroup recurses
        // into each child, and the instanceof test in the loop condition skips the loop for other
        // views.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void lawAboutAndLevelsShowTheirContent() throws Exception {
        Activity law = Robolectric.buildActivity(LawActivity.class).setup().get();
        // Searches from the decor view so that every view in the window is covered.
        assertTrue(shows(law.getWindow().getDecorView(), law.getString(R.string.law_content)));
        law.findViewById(R.id.iv_backlist).performClick();
        // The back icon finishes the screen.
        assertTrue(law.isFinishing());

        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(shows(about.getWindow().getDecorView(), "手语翻译"));
        assertEquals("版本号：1.0", text(about.getWindow().getDecorView(), R.id.tv_about_version));

        // The levels screen is opened while signed in as teacher1.
        signIn("teacher1");
        Activity levels = Robolectric.buildActivity(UserLevelActivity.class).setup().get();
        final ListView list = (ListView) levels.findViewById(R.id.lv_user_level);
        waitUntil(() -> list.getAdapter() != null);
        // Five levels in all; position 4, the last, is the top level with the grade5 image.
        assertEquals(5, list.getAdapter().getCount());
        View top = list.getAdapter().getView(4, null, list);
        assertEquals("累计好评200个", text(top, R.id.tv_mylevel_msg));
        assertEquals("200个(好评)", text(top, R.id.tv_user_evalnum));
        assertEquals("自审核通过日起日均4小时", text(top, R.id.tv_mylevel_remark));
        assertEquals(R.drawable.grade5,
                shadowOf(((ImageView) top.findViewById(R.id.img_user_level)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void feedbackIsRequiredThenStoredByTheBackend() throws Exception {
        signIn("deafuser");
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // Checked without a wait: an empty submit shows its toast during the click, and the
        // backend has no feedback.
        assertEquals(0, BackendServer.state().getAsJsonArray("feedback").size());

        ((EditText) feedback.findViewById(R.id.edit_feedback_content)).setText("希望增加夜间翻译服务");
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        waitUntil(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(feedback.isFinishing());
        // Index 0 is the only stored entry; uid "1" is the id the backend stored for the signed-in
        // deafuser.
        JsonObject stored = BackendServer.state().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("1", stored.get("uid").getAsString());
        assertEquals("希望增加夜间翻译服务", stored.get("content").getAsString());
    }

    @Test
    public void videoIntroPlaysTheTeachersVideoAndItsButtonToggles() throws Exception {
        // Robolectric's player never opens the address; it only plays what it is told of
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://203.0.113.10:8080/upload/002.mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The player is told of the video's media first, so it can prepare and play without a
        // network.
        signIn("teacher1");
        Activity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        VideoPlayerView player = (VideoPlayerView) video.findViewById(R.id.mp_video);
        // Robolectric's fake holder only records callbacks, so each one's surfaceCreated is called
        // by hand to deliver the surface to the player.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) player.surfaceHolder).getCallbacks()) {
            callback.surfaceCreated(player.surfaceHolder);
        }
        // Idling runs the posted start; the pause icon means playing, and each click switches
        // between the two icons.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(player.playButton.getDrawable()).getCreatedFromResId());
        player.playButton.performClick();
        assertEquals(android.R.drawable.ic_media_play, shadowOf(player.playButton.getDrawable()).getCreatedFromResId());
        player.playButton.performClick();
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(player.playButton.getDrawable()).getCreatedFromResId());
    }
}
