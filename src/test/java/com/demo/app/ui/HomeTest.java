/*
 * Tests the home screen of MainActivity: the ad carousel, the teacher strip, the news list, and
 * the popups for certified and uncertified users. home signs in and waits until all three home
 * requests have been answered, holding the carousel still so the looper can idle. noAds empties
 * the backend's ad list for tests that don't need the carousel, and workersDone waits out the
 * app's background threads. next and popup read Robolectric's queues of started intents and
 * popups.
 */
package com.demo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.demo.app.AppTestBase;
import com.demo.app.bean.TeacherInfo;
import com.demo.app.server.BackendServer;
import com.demo.app.widget.MyPagerGalleryView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sjin.sign.demo.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * Registers AndroidSpinner for every test in this class, so each spinner in these screens gets it.
 */
@Config(shadows = HomeTest.AndroidSpinner.class)
public class HomeTest extends AppTestBase {

    /**
     * Android tells a spinner's listener of setSelection at its next layout (after the carousel
     * has made its dots); Robolectric's own shadow tells it inside the call. This one keeps
     * Android's order.
     */
    @Implements(AbsSpinner.class)
    public static class AndroidSpinner extends ShadowAdapterView<SpinnerAdapter> {
    }

    /**
     * Once the carousel is up, a finger on it stops its real-time auto-scroll (whose fling would
     * never end on Robolectric's frozen clock).
     */
    private static boolean held(MyPagerGalleryView ads) {
        // Until the ads answer arrives, the gallery has no adapter; returning false keeps home's
        // wait polling instead of touching an empty view.
        if (ads.getAdapter() == null) {
            return false;
        }
        // A down event with no up, so the gallery stays pressed; because this runs on each poll of
        // the wait, each poll sends another down.
        ads.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        return true;
    }

    private Activity home(String userName) throws Exception {
        signIn(userName);
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Done only when the carousel is held and both the teacher strip and the news list have 3
        // entries.
        waitUntil(() -> held((MyPagerGalleryView) main.findViewById(R.id.adgallery))
                && ((LinearLayout) main.findViewById(R.id.ll_teacher_gallery)).getChildCount() == 3
                && ((ListView) main.findViewById(R.id.news_listview)).getCount() == 3);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start itself opened (the service, permissions)
        }
        return main;
    }

    /** Other screens' tests open the main screen without ads, so no carousel auto-scrolls. */
    static void noAds() {
        synchronized (BackendServer.class) {
            // JsonObject.add replaces the existing "ads" member, so the backend answers with no
            // ads at all.
            BackendServer.state().add("ads", new com.google.gson.JsonArray());
        }
    }

    /** Waits until no worker thread of the app runs, then handles what the workers posted. */
    static void workersDone() throws Exception {
        // Done when no thread other than the caller has a com.demo.app frame on its stack; the
        // caller is left out because it runs this test code itself.
        waitUntil(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey() != Thread.currentThread()
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("com.demo.app."))));
        // The idle then runs what the finished workers posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        // Pops the oldest intent started through the application.
        return shadowOf(app).getNextStartedActivity();
    }

    private PopupWindow popup() {
        // The latest popup Robolectric has seen, whether or not it is still showing.
        return shadowOf(app).getLatestPopupWindow();
    }

    /** Presses and releases the back key on the popup, as a user closes it without its buttons. */
    private static void back(PopupWindow popup) {
        // Keys go to the root of the popup's own window so they reach the popup; down then up make
        // one press.
        View root = popup.getContentView().getRootView();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void homeShowsAdsTeachersNewsAndOpensTheirScreens() throws Exception {
        Activity main = home("deafuser");
        // certified deaf user: the guide popup leads to the teacher list
        waitUntil(() -> popup() != null && popup().isShowing());
        popup().getContentView().findViewById(R.id.btn_go).performClick();
        assertEquals(Test2Activity.class.getName(), next().getComponent().getClassName());

        // The first card must show its teacher's name, and its click must pass the matching
        // backend record.
        View card = ((LinearLayout) main.findViewById(R.id.ll_teacher_gallery)).getChildAt(0);
        assertEquals("赵老师", ((TextView) card.findViewById(R.id.tv_teacher_name)).getText().toString());
        card.performClick();
        Intent detail = next();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("teacher3", ((TeacherInfo.TeacherInfoList.TeacherInfoModel) detail
                .getSerializableExtra("TeacherInfo")).getUserName());

        ListView news = (ListView) main.findViewById(R.id.news_listview);
        // getView with a null view builds a fresh row for position 0, passed as the clicked view.
        news.performItemClick(news.getAdapter().getView(0, null, news), 0, 0);
        Intent web = next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("翻译员认证流程", web.getStringExtra("name"));
        assertTrue(web.getStringExtra("url").endsWith("/api/Article/Page?id=3"));

        MyPagerGalleryView ads = (MyPagerGalleryView) main.findViewById(R.id.adgallery);
        // No view is passed, only the selected position; because the carousel is held, the
        // selection doesn't move before the click.
        ads.performItemClick(null, ads.getSelectedItemPosition(), 0);
        web = next();
        assertEquals("手语翻译服务上线", web.getStringExtra("name"));
        assertTrue(web.getStringExtra("url").endsWith("/api/Article/Page?id=1"));

        main.findViewById(R.id.iv_teacher_more).performClick();
        assertEquals(Test2Activity.class.getName(), next().getComponent().getClassName());
        // The two "more" icons open the teacher list and the news list.
        main.findViewById(R.id.iv_news_more).performClick();
        assertEquals(NewsListActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void newsWithoutAnImageShowsTheDefaultPicture() throws Exception {
        // A one-article page with no image field, answer code 10000 and pagecount 1.
        JsonObject article = new JsonObject();
        article.addProperty("id", "9");
        article.addProperty("title", "无图公告");
        article.addProperty("addTime", "2024-05-01T10:00:00");
        JsonObject data = new JsonObject();
        data.addProperty("pagecount", 1);
        data.add("article", new JsonArray());
        data.getAsJsonArray("article").add(article);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 10000);
        answer.add("data", data);
        // Whatever answering set up is closed when the block ends, even if an assertion fails.
        try (AutoCloseable news = answering("Article/GetArticleList", answer)) {
            signIn("deafuser");
            noAds();
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            final ListView list = (ListView) main.findViewById(R.id.news_listview);
            // Waits for the row to be laid out as a child of the list, not just counted by the
            // adapter.
            waitUntil(() -> list.getChildCount() == 1);
            View row = list.getChildAt(0);
            assertEquals("无图公告", ((TextView) row.findViewById(R.id.textview_home_listview_title)).getText().toString());
            // getCreatedFromResId gives the resource the thumbnail's drawable was made from.
            assertEquals(R.drawable.default_news_img, shadowOf(((ImageView) row
                    .findViewById(R.id.imageview_home_listview_thumb)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void carouselStopsItsTimerWhenItLeavesTheWindow() throws Exception {
        Activity main = home("deafuser");
        MyPagerGalleryView ads = (MyPagerGalleryView) main.findViewById(R.id.adgallery);
        // the finger leaves, so auto-scroll starts again
        ads.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // The timer is private, so it is read by reflection: it is set after the cancel and null
        // once the view is removed from its parent, which detaches it from the window.
        Field timer = MyPagerGalleryView.class.getDeclaredField("timer");
        timer.setAccessible(true);
        assertNotNull(timer.get(ads));
        ((ViewGroup) ads.getParent()).removeView(ads);
        assertNull(timer.get(ads));
    }

    @Test
    public void leavingBeforeTheAnswersArriveIsQuiet() throws Exception {
        signIn("deafuser");
        noAds();
        synchronized (BackendServer.class) { // the backend answers once the screen is gone
            // The activity is created and destroyed while the lock is held.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // The test passes if the app's threads finish, and their posted work runs, without raising
        // anything.
        workersDone();
    }

    @Test
    public void uncertifiedUserGetsTheCertificationPopup() throws Exception {
        Activity main = home("newuser");
        // Moves the main clock on 1 s before the popup is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow photo = popup();
        assertTrue(photo.isShowing());
        // While the certification popup shows, the window is dimmed to alpha 0.4; closing the
        // popup restores 1. The 0.01 tolerance is for float comparison.
        assertEquals(0.4f, main.getWindow().getAttributes().alpha, 0.01f);
        // The tip image starts the photo-certification screen while the popup stays up, to be
        // closed next.
        photo.getContentView().findViewById(R.id.img_home_tip).performClick();
        assertEquals(DisabilityAuthPhotoActivity.class.getName(), next().getComponent().getClassName());
        photo.getContentView().findViewById(R.id.img_home_close).performClick();
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0.01f);
    }

    @Test
    public void certificationPopupClosedWithBackUndimsTheScreen() throws Exception {
        signIn("newuser");
        noAds();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> {
            // Without ads there is no carousel to hold, so each poll moves the clock on 100 ms
            // until the popup shows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return popup() != null && popup().isShowing();
        });
        // Closing with back instead of the close button must still undim the window.
        back(popup());
        assertFalse(popup().isShowing());
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0.01f);
    }
}
