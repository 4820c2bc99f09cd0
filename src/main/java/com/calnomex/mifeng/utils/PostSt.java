/*
 * Reports a statistics event as a GET request whose query string carries uid, name, package name
 * and URL. post starts a new thread that calls postSt, so a UI-thread caller is not blocked by the
 * synchronous execute. postSt logs the built path and the response body, and it logs any exception
 * instead of throwing, so a failed report is dropped without retry.
 */
package com.calnomex.mifeng.utils;

import android.os.Build;
import android.util.Log;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PostSt {
    private static final String TAG = PostSt.class.getSimpleName();
    static final String URL = System.getProperty("mifeng.stats.url", "http://stats.report-service.example/ads/app/statistic/add?");
    // 创建OKHttpClient对象
    private final OkHttpClient mOkHttpClient = new OkHttpClient().newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    public void postSt(String uid, String name, String pageName, String url) {
        try {
            // Only the url value is percent-encoded, since its own ? and & would otherwise split
            // the query; uid, name and pageName go in as given, with name trimmed.
            url = URLEncoder.encode(url);
            String path = URL + "uid=" + uid + "&name=" + name.trim() + "&packageName=" + pageName + "&url=" + url;
            Request.Builder builder = new Request.Builder()
                    .addHeader("phoneModel", Build.MODEL)
                    .addHeader("systemVersion", Build.VERSION.RELEASE);
            Log.e(TAG, path);
            Request request = builder.url(path).build();
            Response response = mOkHttpClient.newCall(request).execute();
            String body = response.body().string();
            Log.e(TAG, body);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Each call starts its own thread, so reports made close together may finish in any order.
     */
    public void post(String uid, String name, String pageName, String url) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                postSt(uid, name, pageName, url);
            }
        }.start();
    }
}
