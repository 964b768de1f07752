/*
 * Drives the community feed as deafuser against the test backend, whose shared JSON state is read
 * and changed only while holding BackendServer.class's monitor. feed seeds extra older posts,
 * opens the main screen's community tab and discards the activities the main screen started. The
 * tests then like, comment, copy, delete and publish through row buttons and popup windows,
 * checking both the rows shown and the backend state read back through deep copies. Other tests
 * cover a refresh after an offline start and opening a user's own feed from a name.
 */
package com.demo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.demo.app.AppTestBase;
import com.demo.app.common.BroadcastHelper;
import com.demo.app.server.BackendServer;
import com.demo.app.widget.RefreshLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sjin.sign.demo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommunityTest extends AppTestBase {

    /**
     * Set by feed and read later when a test needs the main screen's views.
     */
    private Activity main;

    /** deafuser's community tab, with extra posts of deafuser older than the seeded one. */
    private RecyclerView feed(int extraPosts) throws Exception {
        signIn("deafuser");
        HomeTest.noAds();
        // Seeding under the monitor keeps the backend from reading the posts array while it is
        // being changed.
        synchronized (BackendServer.class) {
            JsonArray posts = BackendServer.state().getAsJsonArray("posts");
            // Seeded post at index 0 provides the base time; with base T, p0 is at T minus 60000
            // and p1 at T minus 120000, so extras sort after it in order.
            long time = posts.get(0).getAsJsonObject().get("time").getAsLong();
            for (int i = 0; i < extraPosts; i++) {
                JsonObject post = new JsonObject();
                post.addProperty("id", "p" + i);
                post.addProperty("uid", "1");
                post.addProperty("detail", "动态" + i);
                post.addProperty("time", time - (i + 1) * 60000L);
                // Every extra post gets empty photos, praise and comments arrays.
                for (String list : Arrays.asList("photos", "praise", "comments")) {
                    post.add(list, new JsonArray());
                }
                posts.add(post);
            }
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_rd_im).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes one intent per call, so looping until null empties the
        // queue for later checks.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the main screen opened at start
        }
        return (RecyclerView) main.findViewById(R.id.recyclerView);
    }

    private static JsonObject post(String id) {
        synchronized (BackendServer.class) {
            for (com.google.gson.JsonElement post : BackendServer.state().getAsJsonArray("posts")) {
                if (post.getAsJsonObject().get("id").getAsString().equals(id)) {
                    // A deep copy lets the caller read a snapshot after the monitor is released.
                    return post.getAsJsonObject().deepCopy();
                }
            }
            // Null when no post has that id, which the delete test takes as proof of removal.
            return null;
        }
    }

    /** Adds a liker after deafuser to the seeded post 1 (teacher1's). */
    private static void alsoLikedBy(String userName) {
        synchronized (BackendServer.class) {
            // deafuser is the seeded liker, so the added name comes second in the praise list.
            BackendServer.state().getAsJsonArray("posts").get(0).getAsJsonObject().getAsJsonArray("praise").add(userName);
        }
    }

    private View popupView(int id) {
        // Reads a view from the most recently shown popup.
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedPagesLikesCommentsAndDeletes() throws Exception {
        alsoLikedBy("teacher2");
        final RecyclerView list = feed(5);
        // The first page shows five of the six posts; onLoadMore then brings in the sixth.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        ((RefreshLayout) main.findViewById(R.id.main_srl)).loadListener.onLoadMore();
        waitUntil(() -> list.getAdapter().getItemCount() == 6);

        View first = TeacherListTest.row(list, 0);
        assertEquals("teacher1", text(first, R.id.tv_user_name));
        first.findViewById(R.id.btn_comment_more).performClick();
        // deafuser already likes post 1, so the like button reads as cancel; after the click only
        // teacher2 is left on the row and in the backend.
        assertEquals("取消", ((TextView) popupView(R.id.like)).getText().toString());
        popupView(R.id.like).performClick();
        assertEquals("teacher2", text(first, R.id.tv_praise));
        waitUntil(() -> post("1").getAsJsonArray("praise").size() == 1);

        first.findViewById(R.id.btn_comment_more).performClick();
        popupView(R.id.comment).performClick();
        ((EditText) main.findViewById(R.id.edit)).setText("明天见");
        main.findViewById(R.id.submit).performClick();
        // The new comment is appended after the seeded one, giving two comments.
        waitUntil(() -> post("1").getAsJsonArray("comments").size() == 2);
        assertEquals("明天见", post("1").getAsJsonArray("comments").get(1).getAsJsonObject().get("comment").getAsString());

        ListView comments = (ListView) first.findViewById(R.id.lv_comment);
        // A click on the first comment opens a popup whose copy button puts that comment's text on
        // the clipboard.
        comments.performItemClick(comments, 0, 0);
        popupView(R.id.tv_comment_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("谢谢李老师！", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        comments.performItemClick(comments, 0, 0);
        // Deleting through the same popup leaves one comment on the backend.
        popupView(R.id.tv_comment_del).performClick();
        waitUntil(() -> post("1").getAsJsonArray("comments").size() == 1);

        // Row 1 is deafuser's own p0, which has a delete button; after the dialog is confirmed,
        // the feed drops to five and p1 moves up.
        View own = TeacherListTest.row(list, 1);
        assertEquals("动态0", text(own, R.id.tv_user_log));
        own.findViewById(R.id.tv_msg_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> post("p0") == null && list.getAdapter().getItemCount() == 5);
        assertEquals("动态1", text(TeacherListTest.row(list, 1), R.id.tv_user_log));
    }

    @Test
    public void popupsClosedWithoutTheirButtonsServeTheNextItem() throws Exception {
        // A second comment by teacher1 is added to post 1 before the feed loads.
        synchronized (BackendServer.class) {
            JsonObject comment = new JsonObject();
            comment.addProperty("commentid", "2");
            comment.addProperty("username", "teacher1");
            comment.addProperty("comment", "不客气");
            BackendServer.state().getAsJsonArray("posts").get(0).getAsJsonObject().getAsJsonArray("comments").add(comment);
        }
        final RecyclerView list = feed(1);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        View first = TeacherListTest.row(list, 0);
        first.findViewById(R.id.btn_comment_more).performClick();
        // Dismissing without a button must not bind the next popup to the first post.
        shadowOf(app).getLatestPopupWindow().dismiss();
        TeacherListTest.row(list, 1).findViewById(R.id.btn_comment_more).performClick();
        // deafuser has not liked p0, so the button offers like; the like lands on p0 while post 1
        // keeps one liker.
        assertEquals("赞", ((TextView) popupView(R.id.like)).getText().toString());
        popupView(R.id.like).performClick();
        waitUntil(() -> post("p0").getAsJsonArray("praise").size() == 1);
        assertEquals(1, post("1").getAsJsonArray("praise").size());

        ListView comments = (ListView) first.findViewById(R.id.lv_comment);
        comments.performItemClick(comments, 0, 0);
        shadowOf(app).getLatestPopupWindow().dismiss();
        // On teacher1's comment the delete option is hidden, but copy still works.
        comments.performItemClick(comments, 1, 0);
        assertEquals(View.GONE, popupView(R.id.tv_comment_del).getVisibility());
        popupView(R.id.tv_comment_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("不客气", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void publishedPhotoPostAppearsInTheFeed() throws Exception {
        final RecyclerView list = feed(0);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        main.findViewById(R.id.iv_detail_pub).performClick();
        Activity publish = Robolectric.buildActivity(SelectPhotoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        publish.findViewById(R.id.btn_pub).performClick();
        // Publishing with no text and no photo shows the prompt and stays open.
        assertEquals("是不是说点什么", ShadowToast.getTextOfLatestToast());

        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8x8 PNG is enough for the picker and upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        publish.findViewById(R.id.button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
        // The photo picker uses request code 233 and answers with a SELECTED_PHOTOS list of paths.
        assertEquals(233, picker.requestCode);
        shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath()))));
        // the remove button shows only on a photo picked up (selected) in the grid
        RecyclerView photos = (RecyclerView) publish.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, TeacherListTest.row(photos, 0).findViewById(R.id.del).getVisibility());
        ((EditText) publish.findViewById(R.id.et_moment_add_content)).setText("新动态");
        // A refusal with no message makes the publish show the network toast, close its dialog and
        // keep the screen open.
        try (AutoCloseable down = refuse("Upload/PostMultiFormData", null)) {
            publish.findViewById(R.id.btn_pub).performClick();
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("当前网络信号差，请确认是否链接网络！", ShadowToast.getTextOfLatestToast());
            assertFalse(publish.isFinishing());
        }
        publish.findViewById(R.id.btn_pub).performClick();

        // The retry succeeds: the new post is first in the feed, the screen finishes, and the
        // backend stores it with one photo.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("新动态", text(TeacherListTest.row(list, 0), R.id.tv_user_log));
        assertTrue(publish.isFinishing());
        synchronized (BackendServer.class) {
            JsonArray posts = BackendServer.state().getAsJsonArray("posts");
            assertEquals(1, posts.get(1).getAsJsonObject().getAsJsonArray("photos").size());
        }
    }

    @Test
    public void refreshAfterAnOfflineStartIsQuiet() throws Exception {
        signIn("deafuser");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The fragment is attached while there is no active network, and the network is restored
        // before the refresh.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity host = Robolectric.setupActivity(Activity.class);
        host.getFragmentManager().beginTransaction().add(new RecyclerViewExampleActivity(), null).commitNow();
        shadowOf(cm).setActiveNetworkInfo(network);
        final Throwable[] failed = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any uncaught exception on any thread is kept for the final assertion; the previous
        // handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failed[0] = e);
        try {
            BroadcastHelper.sendCartBroadcast(host, "refresh"); // as a published post does
            shadowOf(Looper.getMainLooper()).idle();
            // The refresh runs after the main looper is drained and HomeTest.workersDone returns,
            // so any crash it causes is caught before the check.
            HomeTest.workersDone();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(failed[0]);
    }

    @Test
    public void userNameOpensThatUsersOwnFeed() throws Exception {
        alsoLikedBy("teacher2");
        final RecyclerView list = feed(1);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // Tapping teacher1's name opens MyRecyclerViewExampleActivity with the intent the main
        // screen started.
        TeacherListTest.row(list, 0).findViewById(R.id.tv_user_name).performClick();
        Activity own = Robolectric.buildActivity(MyRecyclerViewExampleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final RecyclerView posts = (RecyclerView) own.findViewById(R.id.rv_my_community);
        waitUntil(() -> posts.getAdapter().getItemCount() > 0);
        // Idling one more second lets the list lay out its rows before the child count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two rows: a header with teacher1's name, then teacher1's post.
        assertEquals(2, posts.getChildCount());
        assertEquals("teacher1", text(TeacherListTest.row(posts, 0), R.id.tv_header_username));
        assertEquals("今天在医院帮一位听障朋友完成了就诊翻译。", text(TeacherListTest.row(posts, 1), R.id.tv_user_log));
        assertEquals(2, posts.getAdapter().getItemCount());

        View post = TeacherListTest.row(posts, 1);
        post.findViewById(R.id.btn_comment_more).performClick();
        // deafuser likes this post too, so the button reads as cancel; after the click teacher2 is
        // the only liker left.
        assertEquals("取消", ((TextView) popupView(R.id.like)).getText().toString());
        popupView(R.id.like).performClick();
        assertEquals("teacher2", text(post, R.id.tv_praise));
        waitUntil(() -> post("1").getAsJsonArray("praise").size() == 1);
    }
}
