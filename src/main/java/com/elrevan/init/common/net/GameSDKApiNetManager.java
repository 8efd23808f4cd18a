/*
 * Sends SDK API calls as JSON POST requests and delivers the parsed answers on the main thread.
 * requestPost joins the base URL and path, serialises params with Gson, and can show a loading
 * dialog on the main thread first. startRequest then runs post and parse on a new thread and posts
 * the outcome back through mainHandler. One singleton holds the ProgressSubscriber set by
 * initNetApiManager, and without it no dialog is shown. Each call gets its own thread and
 * connection, so calls can overlap and their callbacks arrive in completion order.
 */
package com.elrevan.init.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elrevan.SdkConfig;
import com.elrevan.init.common.net.response.GameSDKBaseResponse;
import com.elrevan.init.common.net.subscribers.ProgressSubscriber;
import com.elrevan.init.common.net.subscribers.SubscriberListener;
import com.elrevan.init.common.utils.NetLoadingDialog;
import com.elrevan.init.common.utils.WSJsonParser;
import com.elrevan.utils.BaseHttpUrlUtils;
import com.elrevan.utils.WSLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * SDK 网络请求: 参数以 JSON 提交到 base + path, 返回 {code, message, data}.
 * 请求在后台线程, 结果在主线程回调
 */
public class GameSDKApiNetManager {

    /**
     * Lazily created singleton; getInstance is synchronized so two threads cannot each create one.
     */
    private static GameSDKApiNetManager instance;
    /**
     * Shared by every request; null until initNetApiManager runs, and while null, showLoading has
     * no effect.
     */
    private ProgressSubscriber progressSubscriber;
    private final Gson gson = new Gson();
    /**
     * Bound to the main looper, so every listener callback and dialog close runs on the UI thread,
     * whichever thread started the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized GameSDKApiNetManager getInstance() {
        if (instance == null) {
            instance = new GameSDKApiNetManager();
        }
        return instance;
    }

    /**
     * context is not used; only the subscriber is stored, replacing any earlier one for all later
     * requests.
     */
    public static void initNetApiManager(Context context, ProgressSubscriber progressSubscriber) {
        getInstance().progressSubscriber = progressSubscriber;
    }

    public <T> void requestPost(Context context, String path, Class<?> clazz, Map<String, ?> params,
                                SubscriberListener<GameSDKBaseResponse<T>> listener) {
        // Shortest form: uses SdkConfig.getGameUrl() as the base and never shows the loading
        // dialog.
        requestPost(context, SdkConfig.getGameUrl(), path, false, clazz, params, listener);
    }

    /**
     * This overload and the next differ only in where showLoading sits in the parameter list; both
     * use the game URL as base.
     */
    public <T> void requestPost(Context context, boolean showLoading, String path, Class<?> clazz, Map<String, ?> params,
                                SubscriberListener<GameSDKBaseResponse<T>> listener) {
        requestPost(context, SdkConfig.getGameUrl(), path, showLoading, clazz, params, listener);
    }

    public <T> void requestPost(Context context, String path, boolean showLoading, Class<?> clazz, Map<String, ?> params,
                                SubscriberListener<GameSDKBaseResponse<T>> listener) {
        requestPost(context, SdkConfig.getGameUrl(), path, showLoading, clazz, params, listener);
    }

    public <T> void requestPost(final Context context, final String baseUrl, final String path, boolean showLoading,
                                final Class<?> clazz, final Map<String, ?> params,
                                final SubscriberListener<GameSDKBaseResponse<T>> listener) {
        // No separator is added: a base ending in / plus path dot/upload gives base/dot/upload,
        // while a base without the trailing / runs the two together.
        final String url = baseUrl + path;
        // The whole params map becomes the JSON body; Gson turns a null map into the text null.
        final String body = gson.toJson(params);
        WSLog.i("elreVanSdk", "requestPost " + url);
        // A dialog is attempted only when asked for and a subscriber exists. onStart can still
        // return null for a non-Activity or finishing context, and then nothing is closed later.
        if (showLoading && progressSubscriber != null) {
            // 加载框在主线程显示, 显示后再发起请求
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    // The request starts only after onStart returns, so the dialog is up before
                    // the thread begins. Called from a background thread, requestPost returns
                    // before this runnable runs.
                    startRequest(url, body, clazz, progressSubscriber.onStart(context), listener);
                }
            });
        } else {
            // Without a dialog, the thread starts immediately from the caller's thread.
            startRequest(url, body, clazz, null, listener);
        }
    }

    private <T> void startRequest(final String url, final String body, final Class<?> clazz,
                                  final NetLoadingDialog loadingDialog, final SubscriberListener<GameSDKBaseResponse<T>> listener) {
        // A new thread per request, with no pool, queue or cancel.
        new Thread() {
            @Override
            public void run() {
                GameSDKBaseResponse<T> response = null;
                Exception error = null;
                // Connection errors, non-2xx status and JSON failures all land in this catch and
                // reach onError. A 2xx answer whose code is not 200 reaches onNext, so the
                // listener must check isOk.
                try {
                    response = parse(post(url, body), clazz);
                } catch (Exception e) {
                    error = e;
                }
                // Copied to final locals so the main-thread runnable can read them.
                final GameSDKBaseResponse<T> finalResponse = response;
                final Exception finalError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed before the listener runs, so the listener never
                        // sees this request's dialog still up.
                        if (loadingDialog != null) {
                            progressSubscriber.onFinish(loadingDialog);
                        }
                        if (finalError != null) {
                            listener.onError(finalError);
                        } else {
                            listener.onNext(finalResponse);
                        }
                    }
                });
            }
        }.start();
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline when already on the main thread, so the dialog shows synchronously;
        // otherwise it is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    // POST JSON, 返回响应内容; 状态不是 2xx 时抛出 IOException
    private String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // 15 seconds each for connecting and for reading; a timeout throws an IOException that
            // ends up in onError.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body is written as UTF-8 bytes to match the charset in the Content-Type header.
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // getResponseCode completes the request and blocks until the status line arrives.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " " + url);
            }
            return BaseHttpUrlUtils.readBody(connection);
        } finally {
            // Runs in finally, so the connection is released whether reading succeeded or threw.
            connection.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> GameSDKBaseResponse<T> parse(String result, Class<?> clazz) {
        // The answer must be a JSON object. An array, a plain value or empty text throws here, and
        // the exception goes to onError.
        JsonObject json = JsonParser.parseString(result).getAsJsonObject();
        GameSDKBaseResponse<T> response = new GameSDKBaseResponse<>();
        // code and message are optional. When absent or null, the response keeps 0 and null, so
        // isOk is false without a code.
        if (json.has("code") && !json.get("code").isJsonNull()) {
            // A numeric string such as "200" converts to 200, while non-numeric text throws and
            // goes to onError.
            response.setCode(json.get("code").getAsInt());
        }
        if (json.has("message") && !json.get("message").isJsonNull()) {
            response.setMessage(json.get("message").getAsString());
        }
        JsonElement data = json.get("data");
        if (data != null && !data.isJsonNull()) {
            // The cast is unchecked: the object is shaped by clazz while T is whatever the caller
            // declared, so if the two disagree, a ClassCastException appears later in the
            // listener.
            response.setData((T) toData(data, clazz));
        }
        return response;
    }

    private Object toData(JsonElement data, Class<?> clazz) {
        // Example: data "abc" yields abc, while data {"a":1} yields the text {"a":1}.
        if (clazz == String.class) {
            // data 为 JSON 字符串时取其值, 为对象或数组时取其 JSON 文本
            return data.isJsonPrimitive() ? data.getAsString() : data.toString();
        }
        // Data that is not an object, such as an array or a string, makes getMapForJson fail and
        // return an empty map.
        if (clazz == Map.class) {
            // 整数保持为整数, 嵌套的对象和数组保留 JSON 文本 (调用方 toString 后再解析)
            return WSJsonParser.getMapForJson(data.toString());
        }
        // Any other class is filled by matching field names; Gson ignores unknown keys and leaves
        // absent fields at their defaults.
        return gson.fromJson(data, clazz);
    }
}
