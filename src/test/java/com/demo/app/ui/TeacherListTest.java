/*
 * Checks the teacher list screen Test2Activity: paging by load-more, filtering by area from the
 * drawer grid, pull-to-refresh and opening a teacher's detail. It also checks the redirect to
 * login when nobody is signed in. approveTeachers adds copies of an existing user to the backend's
 * users array so that page sizes can be counted. row() forces a layout so that a view holder
 * exists for a position.
 */
package com.demo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.demo.app.AppTestBase;
import com.demo.app.bean.TeacherInfo;
import com.demo.app.server.BackendServer;
import com.demo.app.widget.RefreshLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sjin.sign.demo.R;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TeacherListTest extends AppTestBase {

    /** Adds approved teachers (copies of teacher2) in the given area. */
    private static void approveTeachers(int count, String areaId) {
        synchronized (BackendServer.class) {
            JsonArray users = BackendServer.state().getAsJsonArray("users");
            for (int i = 0; i < count; i++) {
                // Entry 3 of users is the template; every field except id, userName and areaId
                // carries over to the copies.
                JsonObject teacher = users.get(3).getAsJsonObject().deepCopy();
                // Ids are 200 plus the current size, and each add raises the size by one, so the
                // ids within one call never repeat.
                teacher.addProperty("id", String.valueOf(200 + users.size()));
                teacher.addProperty("userName", "extra" + users.size());
                teacher.addProperty("areaId", areaId);
                users.add(teacher);
            }
        }
    }

    /** The row's view, once the list has laid out its current items. */
    static ViewGroup row(RecyclerView list, int position) {
        // Without a measure and layout, the RecyclerView has no view holders and
        // findViewHolderForAdapterPosition finds none; the 4000px height lets many rows be bound
        // at once.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return (ViewGroup) list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listPagesFiltersByAreaRefreshesAndOpensDetail() throws Exception {
        signIn("deafuser");
        approveTeachers(12, "1");
        Test2Activity screen = Robolectric.buildActivity(Test2Activity.class).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.teacher_listview);
        final GridView areas = (GridView) screen.findViewById(R.id.left_drawer);
        // The first load shows 12 teachers and load-more raises that to 15, so the first page
        // holds 12; the wait also needs the four area cells.
        waitUntil(() -> list.getAdapter().getItemCount() == 12 && areas.getCount() == 4);
        RefreshLayout refresh = (RefreshLayout) screen.findViewById(R.id.main_srl);
        refresh.loadListener.onLoadMore();
        waitUntil(() -> list.getAdapter().getItemCount() == 15);
        list.measure(0, 0);
        list.layout(0, 0, 480, 300);

        screen.findViewById(R.id.img_area_more).performClick();
        // Position 2 of the grid is the area shown as 上海; choosing it reloads the list with that
        // area's teachers.
        areas.performItemClick(null, 2, 0);
        assertEquals("上海", ShadowToast.getTextOfLatestToast());
        // Scrolling 600px while the reload is in flight checks that the list copes with a scroll
        // over items that are about to be replaced.
        list.scrollBy(0, 600); // before the area's teachers arrive
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // Child 1 of the row holds the teacher's display name.
        assertEquals("王老师", ((TextView) row(list, 0).getChildAt(1)).getText().toString());

        // a pull to refresh shows what the backend holds now, still for the chosen area
        approveTeachers(1, "2");
        // SwipeRefreshLayout keeps its listener in the private field mListener, so reflection
        // reaches it and onRefresh is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Four seconds of virtual time let the refresh's delayed work on the main looper run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        // After the refresh, row 0 is teacher2, which the detail intent carries as a serialized
        // TeacherInfoModel.
        row(list, 0).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("teacher2", ((TeacherInfo.TeacherInfoList.TeacherInfoModel) detail
                .getSerializableExtra("TeacherInfo")).getUserName());
    }

    @Test
    public void signedOutUserIsSentToLogin() throws Exception {
        Test2Activity screen = Robolectric.buildActivity(Test2Activity.class).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The screen sends an unsigned user to login and finishes itself.
        assertTrue(screen.isFinishing());
    }
}
