package com.demo.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.demo.app.server.BackendServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class AppServiceTest extends AppTestBase {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** One poll (as the alarm starts it), waited out; returns the texts notified, then clears them. */
    private List<String> poll(ServiceController<AppService> service) throws Exception {
        // Threads that existed before the command are left out; only new threads with default
        // "Thread-" names are joined, for up to 10 seconds each.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        service.startCommand(0, 1);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(10000);
        }
        // Idling lets anything the workers posted to the main looper run before the notifications
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        // Cancelling all notifications makes the next poll report only what it posted itself.
        notifications().cancelAll();
        return texts;
    }

    private static void newMessage(String id, String text) {
        // The backend state is changed while holding the BackendServer class lock, the same lock
        // that AppTestBase holds when it reads or writes that state.
        synchronized (BackendServer.class) {
            JsonObject msg = new JsonObject();
            msg.addProperty("id", id);
            msg.addProperty("uid", "1");
            msg.addProperty("msg", text);
            msg.addProperty("time", System.currentTimeMillis());
            BackendServer.state().getAsJsonArray("messages").add(msg);
        }
    }

    @Test
    public void pollingNotifiesEachNewMessageOnce() throws Exception {
        signIn("deafuser");
        ServiceController<AppService> service = Robolectric.buildService(AppService.class).create();
        // The reset backend offers one welcome message, so the first poll reports it and the
        // second reports nothing.
        assertEquals(List.of("欢迎使用手语翻译服务，您的认证已通过。"), poll(service));
        assertEquals(List.of(), poll(service));
        newMessage("60", "您的预约已确认");
        assertEquals(List.of("您的预约已确认"), poll(service));

        // the backend offering the same message again is not notified twice
        synchronized (BackendServer.class) {
            for (JsonElement m : BackendServer.state().getAsJsonArray("messages")) {
                m.getAsJsonObject().remove("delivered");
            }
        }
        // An empty result is required after every message's delivered flag is removed. So the app
        // must skip a message it has already notified, even when the backend offers it again.
        assertEquals(List.of(), poll(service));
    }

    @Test
    public void bootStartsTheService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the boot broadcast be handled; AppService must then be the next
        // service started.
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
