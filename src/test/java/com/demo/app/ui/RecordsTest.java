/*
 * Tests the service-record lists of a deaf user and a teacher against logs written straight into
 * the backend. logs replaces the backend's log list with calls of given ages and evaluations, and
 * rows renders every adapter row into a string. The test checks grouping into today, this week and
 * earlier, the evaluation labels, the teacher's totals, a pull-to-refresh, and the toast for a
 * teacher with no calls.
 */
package com.demo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.demo.app.AppTestBase;
import com.demo.app.server.BackendServer;
import com.demo.app.widget.PullToRefreshView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sjin.sign.demo.R;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RecordsTest extends AppTestBase {

    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 86400000L;

    /** Replaces the backend's service logs by calls of deafuser with teacher1, at the given ages. */
    private static void logs(long[] ages, int[] evals) {
        synchronized (BackendServer.class) {
            JsonArray logs = new JsonArray();
            for (int i = 0; i < ages.length; i++) {
                JsonObject log = new JsonObject();
                // Ids run from 100 up, and log i lasts 60 + i seconds, so log 1 lasts 61 s.
                log.addProperty("id", String.valueOf(100 + i));
                log.addProperty("user", "deafuser");
                log.addProperty("teacher", "teacher1");
                log.addProperty("duration", 60 + i);
                log.addProperty("eval", evals[i]);
                // The time is in epoch milliseconds, age milliseconds before now.
                log.addProperty("time", System.currentTimeMillis() - ages[i]);
                logs.add(log);
            }
            BackendServer.state().add("logs", logs);
        }
    }

    /** The rows the list shows: section titles, and records as "remark|evaluation". */
    private static List<String> rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.lv_myrecord);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.tv_item_record_title);
            // Section rows have tv_item_record_title; record rows don't, and are read as remark,
            // "|" and evaluation.
            rows.add(title != null ? title.getText().toString()
                    : ((TextView) row.findViewById(R.id.tv_item_record_title_t)).getText() + "|"
                            + ((TextView) row.findViewById(R.id.tv_item_record_eval)).getText());
        }
        return rows;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsAreGroupedByTodayThisWeekAndEarlierWithEvaluations() throws Exception {
        // yesterday is in this week except on a Monday
        boolean monday = LocalDate.now().getDayOfWeek() == DayOfWeek.MONDAY;
        // today is the milliseconds since local midnight. Ages today/2 and today/3 fall earlier
        // today, today + DAY/2 falls yesterday, and 9 and 30 days are earlier. That gives 8 rows
        // (three headers, five records), or 7 on a Monday, when yesterday joins the earlier
        // section and its header is the third.
        long today = System.currentTimeMillis() - LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault())
                .toInstant().toEpochMilli();
        logs(new long[] { today / 2, today / 3, today + DAY / 2, 9 * DAY, 30 * DAY }, new int[] { 3, 0, 1, 1, 1 });

        signIn("deafuser");
        final Activity user = Robolectric.buildActivity(UserRecordActivity.class).setup().get();
        waitUntil(() -> rows(user).size() == (monday ? 7 : 8));
        List<String> rows = rows(user);
        // Newest first: row 1 is log 1 (age today/3, eval 0, 61 s) and row 2 is log 0 (eval 3).
        assertEquals("今天", rows.get(0));
        assertTrue(rows.get(1).startsWith("翻译员：李老师  通话1分1秒"));
        assertEquals("未评价", rows.get(1).replaceFirst(".*\\|", ""));
        assertEquals("好评", rows.get(2).replaceFirst(".*\\|", ""));
        assertEquals(monday ? "一周以前" : "本周", rows.get(3));
        assertEquals("一周以前", rows.get(monday ? 3 : 5));
        // The row second from the end is the 9-day log, with eval 1.
        assertEquals("差评", rows.get(rows.size() - 2).replaceFirst(".*\\|", ""));

        signIn("teacher1");
        final Activity teacher = Robolectric.buildActivity(TeacherRecordActivity.class).setup().get();
        waitUntil(() -> rows(teacher).size() == (monday ? 7 : 8));
        assertTrue(rows(teacher).get(1).startsWith("用户：deafuser  通话1分1秒"));
        // The totals count logs by eval: three with 1, none with 2, one with 3; eval 0 is in none
        // of them.
        assertEquals("差评:3", text(teacher, R.id.tv_eval1));
        assertEquals("中评:0", text(teacher, R.id.tv_eval2));
        assertEquals("好评:1", text(teacher, R.id.tv_eval3));
        // a pull to refresh, with a layout pass before the answer
        ((PullToRefreshView) teacher.findViewById(R.id.pull_view_main)).headerListener.onRefresh();
        // The refresh answer comes after a layout pass, and the list must come back with the same
        // number of rows.
        teacher.findViewById(R.id.lv_myrecord).layout(0, 0, 480, 800);
        waitUntil(() -> rows(teacher).size() == (monday ? 7 : 8));

        // a teacher without calls is told there is nothing
        signIn("teacher2");
        // teacher2 has no logs in the replaced list, so the answer is empty and only a toast
        // follows.
        Robolectric.buildActivity(TeacherRecordActivity.class).setup();
        waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
    }
}
