/*
 * Fetches a page's config over HTTP and hands the body to ConfigVO, which parses it into its
 * static holder. getConfig sends a GET to the base URL plus the page name, with device model and
 * OS version headers. It runs synchronously on the calling thread, and any failure is only logged,
 * leaving the stored config as it was.
 */
package com.calnomex.mifeng.utils;

import android.os.Build;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ConfigManager {
    private static final String TAG = ConfigManager.class.getSimpleName();
    static final String URL = System.getProperty("mifeng.config.url", "https://api.config-service.example/ads/config/find?pageName=");
    // 创建OKHttpClient对象
    private final OkHttpClient mOkHttpClient = new OkHttpClient().newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    public void getConfig(String pageName) {
        try {
            Request request = new Request.Builder()
                    .addHeader("phoneModel", Build.MODEL)
                    .addHeader("systemVersion", Build.VERSION.RELEASE)
                    .url(URL + pageName).build();
            // execute() blocks until a response arrives or a 10 second timeout throws into the
            // catch below.
            Response response = mOkHttpClient.newCall(request).execute();
            String body = response.body().string();
            Log.e(TAG, body);
            // Only a 2xx status with a non-empty body replaces the stored config; anything else is
            // just logged.
            if (response.isSuccessful() && !body.isEmpty()) {
                ConfigVO.setConfigVO(body);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

}
