/*
 * Sends HTTP requests through one shared OkHttp client and hands the results back on the Android
 * main thread. Callers get the single instance from getInstance, then call get for a query-string
 * GET, postForm for a URL-encoded form POST, or uploadImages for a multipart upload. Each request
 * is enqueued, so OkHttp runs it and its callback on a worker thread. The body is read there, and
 * only the finished text or JSON is posted through mainHandler. get and uploadImages pass raw text
 * to a StringCallback, while postForm and HttpCallback parse it into a JsonCallback result and
 * report failures as null through failJson.
 */
package com.demo.app.common;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttp 请求客户端
 */
public class ApiClient {
    private final String tag = ApiClient.class.getSimpleName();
    /**
     * The default client instance
     */
    private static volatile ApiClient instance = null;
    /**
     * JSON 媒体类型
     */
    private static final MediaType jsonType = MediaType.parse("application/json;charset=utf-8");
    /**
     * markdown 类型
     */
    private static final MediaType markdownType = MediaType.parse("text/x-markdown;charset=utf-8");
    /**
     * Http 客户端
     */
    public OkHttpClient httpClient = new OkHttpClient();
    /**
     * 主线程 Handler
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Default constructor for ApiClient
     */
    private ApiClient() {
    }

    /**
     * To get default instance of ApiClient
     *
     * @return single instance when multiple calls is been invoked
     */

    public static ApiClient getInstance() {
        // Double-checked locking on the volatile field. It is read once into a local, and only
        // while it is still null does a thread take the class lock and check again, so concurrent
        // first calls create exactly one ApiClient.
        ApiClient clientInstance = instance;
        if (clientInstance == null) {
            synchronized (ApiClient.class) {
                clientInstance = instance;
                if (clientInstance == null) {
                    // Assigns the field and the local together, so the returned value is the
                    // instance just published.
                    instance = clientInstance = new ApiClient();
                }
            }
        }
        return clientInstance;
    }

    /**
     * 构造Url
     *
     * @param url
     * @param params
     * @return
     */
    private static String buildUrl(String url, Map<String, String> params) {
        // A null or empty map returns the URL unchanged.
        StringBuilder builder = new StringBuilder(url);
        if (params != null && params.size() > 0) {
            int index = builder.indexOf("?");
            // A URL with no query yet gets a '?'. Each pair below then starts with '&', and the
            // final replace removes the '&' that lands right after '?'.
            if (index < 0) {
                builder.append('?');
            }
            for (String key : params.keySet()) {
                builder.append('&');
                builder.append(key);
                builder.append('=');
                try {
                    // Only values are URL-encoded; keys are appended as given, and a null value
                    // becomes the text null through String.valueOf.
                    builder.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return builder.toString().replace("?&", "?");
    }


    /**
     * 提交请求
     */
    public final void get(String url, Map<String, String> form, final StringCallback callback) {
        // The callback runs only for successful responses. Failures and non-2xx replies are only
        // logged or closed unread, and the caller is never told.
        String fullUrl = buildUrl(url, form);
        Request request = new Request.Builder().url(fullUrl).build();
        // enqueue runs the call on OkHttp's worker threads, so both methods of this Callback run
        // off the main thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public final void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public final void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    // string() reads the whole body on the worker thread and closes it before
                    // anything is posted, so the main thread only receives finished text.
                    final String json = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (callback != null) {
                                try {
                                    // An exception thrown by the caller's callback is caught here,
                                    // so it does not escape the posted Runnable on the main
                                    // thread.
                                    callback.onResult(json);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    });
                } else {
                    // Closing the unread response releases its connection back to the client.
                    response.close();
                }
            }
        });
    }

    /**
     * 提交请求
     */
    public final void postForm(String url, Map<String, String> form, final JsonCallback callback) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // form must not be null. An empty map still sends a POST, with a form that has no fields.
        if (!form.isEmpty()) {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                bodyBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        FormBody body = bodyBuilder.build();
        Request request = new Request.Builder().url(url).post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public final void onFailure(Call call, IOException e) {
                // A network error reaches the caller as a null JSON result on the main thread.
                failJson(callback);
            }

            @Override
            public final void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    final String json = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (callback != null) {
                                try {
                                    // A body that is not a JSON object, such as an array or plain
                                    // text, makes the JSONObject constructor throw, and the caller
                                    // gets null instead.
                                    callback.onResult(new JSONObject(json));
                                } catch (JSONException e) {
                                    callback.onResult(null);
                                }
                            }
                        }
                    });
                } else {
                    // The failed response is closed first, then reported as null in the same way
                    // as a network error.
                    response.close();
                    failJson(callback);
                }
            }
        });
    }

    /**
     * Receives the raw response body. From uploadImages it also receives null when the upload
     * fails or the server answers with an error status.
     */
    public interface StringCallback {
        void onResult(String json);
    }

    public interface JsonCallback {
        /**
         * json is null when the request failed, the server answered with an error status or the
         * body was not JSON.
         */
        void onResult(JSONObject json);
    }

    /**
     * Tells the callback on the main thread that no JSON result came.
     */
    final void failJson(final JsonCallback callback) {
        // Posting keeps null results on the main thread, like successful ones, whichever worker
        // thread calls this; HttpCallback also reaches it.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * 提交请求
     */
    public final void uploadImages(String url, List<File> images, final StringCallback callback) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        int index = 0;
        // images must not be null.
        if (images.size() > 0) {
            for (File image : images) {
                if (image.exists()) {
                    // index counts only files that exist, so part names stay consecutive: for
                    // files a, a missing b and c, the parts are image0=a and image1=c. Every file
                    // is labelled image/png, whatever its real format.
                    multipartBuilder.addFormDataPart("image" + index, image.getName(), RequestBody.create(MediaType.parse("image/png"), image));
                    index++;
                }
            }
        }

        // With no existing file it sends an empty form body, since a multipart body needs at least
        // one part.
        RequestBody body = index == 0 ? new FormBody.Builder().build() : multipartBuilder.build();

        // Every upload carries the same fixed Authorization header value.
        Request request = new Request.Builder()
                .header("Authorization", "Client-ID ...")
                .url(url)
                .post(body)
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public final void onFailure(Call call, IOException e) {
                // A failed upload is told as a null result, so the caller can stop waiting.
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
            }

            @Override
            public final void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.isSuccessful()) {
                    final String json = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (callback != null) {
                                try {
                                    callback.onResult(json);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    });
                } else {
                    response.close();
                    // A non-2xx reply reuses the failure path. onFailure never reads its
                    // exception, so passing null only triggers the null result.
                    onFailure(call, null);
                }
            }
        });
    }
}
