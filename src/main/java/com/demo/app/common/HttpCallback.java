package com.demo.app.common;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Okhttp3 异步请求回调
 */
public final class HttpCallback implements Callback {

    /**
     * 请求客户端
     */
    final ApiClient apiClient;

    /**
     * 结果回调接口
     */
    final ApiClient.JsonCallback callback;

    /**
     * @param client   请求客户端
     * @param callback 结果回调
     */
    public HttpCallback(ApiClient client, ApiClient.JsonCallback callback) {
        this.apiClient = client;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        e.printStackTrace();
        apiClient.failJson(callback);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // Same delivery as ApiClient.postForm: on the main thread via the client's handler, with
        // null for an error status or invalid JSON. apiClient must not be null.
        if (response != null && response.isSuccessful()) {
            final String json = response.body().string();
            apiClient.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (callback != null) {
                        try {
                            callback.onResult(new JSONObject(json));
                        } catch (JSONException ex) {
                            callback.onResult(null);
                        }
                    }
                }
            });
        } else {
            response.close();
            apiClient.failJson(callback);
        }
    }
}
