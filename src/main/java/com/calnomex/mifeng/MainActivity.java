/*
 * Hosts a WebView that shows either the remote page named by the shared ConfigVO or the bundled
 * asset page. onCreate configures the view and calls showUrl. When no config is present yet,
 * showUrl calls getConfig, which fetches on a worker thread, re-reads ConfigVO and posts message 1
 * to mHandler, which calls showUrl again on the main thread. This loop makes up to ten fetches
 * before falling back to the asset page. The WebViewClient sends some URLs to finish, the terms
 * screen or chat apps, and pages and chat links are reported through PostSt.
 */
package com.calnomex.mifeng;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calnomex.mifeng.utils.ConfigManager;
import com.calnomex.mifeng.utils.ConfigVO;
import com.calnomex.mifeng.utils.PostSt;
import com.calnomex.mifeng.utils.SpUtils;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    public WebView web;
    /**
     * Fallback page, loaded when the config turns the remote page off or the fetch loop gives up.
     */
    public String url = "file:///android_asset/index.html";

    public ConfigVO configVO;
    private TextView loadView;
    private String uid, name, packName;
    private PostSt postSt;

    private FirebaseAnalytics mFirebaseAnalytics;

    private long backTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loadView = findViewById(R.id.wv_loading);
        web = findViewById(R.id.wv_tbs);
        // StartActivity writes this key with its start timestamp, so the id changes each time the
        // start screen runs.
        uid = SpUtils.getString(this, "uid");
        name = getResources().getString(R.string.app_name);
        // Used as the package identifier both for fetching config and for PostSt reports.
        packName = getApplicationInfo().processName;

        postSt = new PostSt();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);// 是否可以执行js代码
        webSettings.setAllowFileAccess(true);// 设置是否支持文件访问
        webSettings.setSupportZoom(true);// 设置是否支持缩放
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);

        // Installed before the first loadUrl so that the very first page already goes through the
        // routing below.
        initWebViewClient();
        // StartActivity has already fetched once, so this is normally filled; if it is null,
        // showUrl starts the retry loop.
        configVO = ConfigVO.getConfigVO();
        showUrl();
        Bundle params = new Bundle();
        params.putString("method", "App");
        mFirebaseAnalytics.logEvent("page_main", params);
    }

    /**
     * Counts fetches; it is only incremented on the main thread, before each worker starts.
     */
    private int configTries = 0;

    public void getConfig() {
        configTries += 1;
        new Thread() {
            @Override
            public void run() {
                super.run();
                new ConfigManager().getConfig(packName);
                configVO = ConfigVO.getConfigVO();
                // WebView calls must run on the main thread, so the worker only signals the
                // handler and does not load anything itself.
                mHandler.sendEmptyMessage(1);
            }
        }.start();
    }

    private @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                showUrl();
            }
        }
    };

    /**
     * A non-null config picks the page by isSi; a null config either triggers another fetch or,
     * once the limit is reached, loads the asset page.
     */
    private void showUrl() {
        if (configVO != null) {
            if (configVO.isSi()) {
                Bundle params = new Bundle();
                params.putString("method", "App");
                params.putString("status", "true");
                mFirebaseAnalytics.logEvent("load_url", params);
                web.loadUrl(configVO.getOu());
            } else {
                web.loadUrl(url);
                Bundle params = new Bundle();
                params.putString("method", "App");
                params.putString("status", "false");
                mFirebaseAnalytics.logEvent("load_file", params);
            }
        } else {
            // For example, with the config still null after the tenth fetch, configTries is 10 and
            // 10 > 9, so the asset page loads and no further fetch starts.
            if (configTries > 9){
                web.loadUrl(url);
                Bundle params = new Bundle();
                params.putString("method", "App");
                params.putString("status", "null");
                mFirebaseAnalytics.logEvent("load_time_out", params);
            }else {
                getConfig();
            }

        }
    }

    private void initWebViewClient() {
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the WebView's own navigation, because the URL has been
                // handled here.
                if (url.startsWith("close://")) {
                    finish();
                    return true;
                }
                if (url.startsWith("https://api.whatsapp.com")) {
                    chatApp("com.whatsapp", url);
                    return true;
                }
                if (url.startsWith("https://zalo.me")) {
                    chatApp("com.zing.zalo", url);
                    return true;
                }

                if (url.startsWith("xieyi://")) {
                    startActivity(new Intent(MainActivity.this, XiyiActivity.class));
                    return true;
                }

                // This uses contains rather than startsWith, so the host can appear anywhere in
                // the URL.
                if (url.contains("https://www.m.me")) {
                    chatApp("com.facebook.orca", url);
                    return true;
                }

                // no config after a load timeout
                List<String> dms = configVO != null ? configVO.getDm() : null;
                if (dms != null && dms.size() > 0) {
                    for (String s : dms) {
                        // The loop does not break, so a URL matching two configured fragments logs
                        // twice. Navigation still continues.
                        if (url.contains(s)) {
                            logEvent();
                        }
                    }
                }
                // false lets the WebView load the URL itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadView.setVisibility(View.GONE);
                // Pages from the bundled asset are not reported; only remote pages are posted.
                if (!url.startsWith("file://")) {
                    postSt.post(uid, name, packName, url);
                }
            }

        });
        web.setDownloadListener(new MyWebViewDownLoadListener());
    }

    /**
     * Passes each download URL to whichever app handles ACTION_VIEW; if none does, the exception
     * is only printed.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            logEvent();
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the same conversion to both Firebase and Adjust. It is used for matched URLs,
     * downloads and chat links.
     */
    public void logEvent() {
        Bundle params = new Bundle();
        params.putString("method", "App");
        mFirebaseAnalytics.logEvent("register", params);

        AdjustEvent event = new AdjustEvent("j230y7");
        Adjust.trackEvent(event);
    }

    /**
     * setPackage limits the intent to that app. If the app is missing, startActivity throws, the
     * catch swallows it, and the event and post have already been sent.
     */
    public void chatApp(String appPackage, String url) {
        try {
            logEvent();
            postSt.post(uid, name, packName, url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(appPackage);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (web.canGoBack()) {
                web.goBack();
            }else{
                Log.d("TAG", "onKeyDown: "+System.currentTimeMillis());
                // backTime starts at 0, so the first press always shows the toast. For example, a
                // press at t and another at t+1500 ms closes the screen, since 1500 < 2000.
                if (System.currentTimeMillis() - backTime < 2000){
                    finish();
                }else{
                    Toast.makeText(this,"Hãy nhấp vào một lần nữa",Toast.LENGTH_SHORT).show();
                }
                backTime = System.currentTimeMillis();
            }
            // Back is always consumed here, even when it only navigates the WebView's history.
            return true;
        }
        return false;
    }

}
