/*
 * Launches SplashActivity three times and checks where each launch goes: the guide (with
 * AppService started) on the first run, then the login screen, then TeacherActivity once teacher1
 * is signed in. launch() idles the main looper for three seconds of virtual time, so the splash
 * screen's delayed start fires before the started intent is read.
 */
package com.demo.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.demo.app.AppService;
import com.demo.app.AppTestBase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsGuideThenLaterLaunchesRouteBySession() throws Exception {
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(AppService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        signIn("teacher1");
        assertEquals(TeacherActivity.class.getName(), launch().getComponent().getClassName());
    }
}
