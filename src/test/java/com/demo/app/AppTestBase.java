package com.demo.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.demo.app.api.ApiRequests;
import com.demo.app.api.HttpApi;
import com.demo.app.bean.UserInfo;
import com.demo.app.server.BackendServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up of the tests: the backend stand-in freshly seeded, the app's process-wide caches
 * (ConfigStore's instance, HttpApi's cookie) cleared as a new process would have them, and a
 * bounded wait for the app's worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected AppContext app;

    @Before
    public void startBackend() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        clearStatic(ConfigStore.class, "instance");
        clearStatic(HttpApi.class, "cookieCache");
        app = (AppContext) RuntimeEnvironment.getApplication();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Idles the main looper until the condition holds, for at most about ten seconds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.call());
    }

    /** Signs in through the backend and keeps the session the way LoginCallback does. */
    protected UserInfo.UserInfoModel signIn(String userName) throws Exception {
        UserInfo user = ApiRequests.getLoginInfo(app, userName, "123456");
        ConfigStore store = ConfigStore.getInstance(app);
        java.util.Properties props = store.loadProperties();
        props.putAll(new UserProperties(app, userName, user.data));
        store.saveProperties(props);
        app.loadUserSession();
        return user.data;
    }

    /** A copy of the backend's stored user of that name, or null. */
    protected static com.google.gson.JsonObject backendUser(String userName) {
        synchronized (BackendServer.class) {
            for (com.google.gson.JsonElement user : BackendServer.state().getAsJsonArray("users")) {
                if (userName.equals(user.getAsJsonObject().get("userName").getAsString())) {
                    return user.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }

    /** Sets a number field of the backend's stored user (as a review step or the data would). */
    protected static void setBackendUser(String userName, String key, Number value) {
        synchronized (BackendServer.class) {
            for (com.google.gson.JsonElement user : BackendServer.state().getAsJsonArray("users")) {
                if (userName.equals(user.getAsJsonObject().get("userName").getAsString())) {
                    user.getAsJsonObject().addProperty(key, value);
                }
            }
        }
    }

    /**
     * Has the backend fail the call (a route such as "User/Login") until the result is closed: with
     * code 10001 and the message, or, for a null message, with an error status (as a network fault).
     */
    protected static AutoCloseable refuse(String route, String msg) throws Exception {
        com.google.gson.JsonObject answer = new com.google.gson.JsonObject();
        answer.addProperty("code", 10001);
        answer.addProperty("msg", msg);
        return answering(route, msg == null ? null : answer);
    }

    /** Has the backend give this answer (null: an error status) to the route until the result is closed. */
    protected static AutoCloseable answering(String route, com.google.gson.JsonObject answer) throws Exception {
        Field field = BackendServer.class.getDeclaredField("ROUTES");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        java.util.Map<String, Object> routes = (java.util.Map<String, Object>) field.get(null);
        Class<?> action = Class.forName(BackendServer.class.getName() + "$Action");
        Object given = java.lang.reflect.Proxy.newProxyInstance(action.getClassLoader(), new Class<?>[] { action },
                (proxy, method, args) -> {
                    if (answer == null) throw new IllegalStateException("refused");
                    return answer;
                });
        Object old;
        synchronized (BackendServer.class) {
            old = routes.put(route, given);
        }
        assertTrue("no route " + route, old != null);
        return () -> {
            synchronized (BackendServer.class) {
                routes.put(route, old);
            }
        };
    }

    /** Writes a small real PNG image to the file and returns its bytes. */
    protected static byte[] writePng(java.io.File file) throws java.io.IOException {
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    /**
     * Taps the image, picks the gallery in its "拍照 / 从手机相册选择" dialog, answers the gallery
     * with a new photo and the crop request as the crop app does (the photo written to the
     * request's output); returns the photo's bytes. The SD card is mounted first.
     */
    protected static byte[] pickAndCrop(android.app.Activity activity, android.view.View image) throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        image.performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        android.content.Intent gallery = shadowOf(activity).getNextStartedActivity();
        java.io.File source = java.io.File.createTempFile("gallery", ".png");
        writePng(source);
        shadowOf(activity).receiveResult(gallery, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(source)));
        android.content.Intent crop = shadowOf(activity).getNextStartedActivity();
        android.net.Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        byte[] bytes = writePng(new java.io.File(output.getPath()));
        shadowOf(activity).receiveResult(crop, android.app.Activity.RESULT_OK, null);
        return bytes;
    }

    /** Answers a test server's exchange with the given status and body. */
    protected static void answer(com.sun.net.httpserver.HttpExchange ex, int status, String body) throws java.io.IOException {
        ex.getRequestBody().readAllBytes();
        byte[] bytes = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
