package com.demo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.demo.app.server.BackendServer;
import com.demo.app.ui.GuideActivity;
import com.demo.app.ui.SplashActivity;
import com.sjin.sign.demo.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric: `mvn -B test -Dtest=AppLauncher`. Starts the backend
 * stand-in, launches SplashActivity as Android would, lets its delay pass and follows each screen
 * it opens, printing the screen and its visible texts. On the first-launch guide it pages to the
 * end and taps its button, as a new user does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    private Button lastButton;

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (screen != null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            if (screen instanceof GuideActivity) {
                ViewPager pager = screen.findViewById(R.id.vp_guide);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            }
            System.out.println("== " + screen.getClass().getSimpleName());
            lastButton = null;
            print(screen.getWindow().getDecorView());
            if (screen instanceof GuideActivity) {
                lastButton.performClick();
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
            if (view instanceof Button) {
                lastButton = (Button) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
