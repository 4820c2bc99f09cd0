/*
 * Start screen that shows the XYPop terms popup and then moves on to MainActivity. ok and noShow
 * reset openTime and call getConfig, which fetches config on a worker thread. The thread then
 * signals mHandler, which calls startMainActivity; that method delays the switch so the screen
 * stays up at least three seconds from openTime. cancel closes the screen. onCreate also stores a
 * new uid and logs the page view.
 */
package com.calnomex.mifeng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calnomex.mifeng.utils.ConfigManager;
import com.calnomex.mifeng.utils.SpUtils;
import com.calnomex.mifeng.view.XYPop;

public class StartActivity extends Activity {

    private String packageName = "";
    private long openTime;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.tv_xy).setOnClickListener(v -> startActivity(new Intent(this, XiyiActivity.class)));
        openTime = System.currentTimeMillis();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        new XYPop(this, new XYPop.Callback() {
            @Override
            public void ok() {
                openTime = System.currentTimeMillis();
                getConfig();
                Bundle params = new Bundle();
                params.putString("method", "App");
                mFirebaseAnalytics.logEvent("xypop_ok", params);
            }

            @Override
            public void cancel() {
                Bundle params = new Bundle();
                params.putString("method", "App");
                mFirebaseAnalytics.logEvent("xypop_cancel", params);
                finish();
            }

            @Override
            public void noShow() {
                openTime = System.currentTimeMillis();
                getConfig();
            }
        }).show();
        // Overwritten on every creation with the current time in milliseconds. MainActivity reads
        // it as the user id for its posts.
        SpUtils.saveString(this, "uid",System.currentTimeMillis()+"");
        logEvent();
    }

    void startMainActivity() {
        // keep the start screen visible for at least 3 seconds
        long now = System.currentTimeMillis();
        if (now - openTime < 3000) {
            // For example, with openTime 1000 and now 2200, elapsed time is 1200 ms, so the delay
            // is 1800 ms.
            long delay = 3000 - (now - openTime);
            new Handler().postDelayed(() -> {
                startActivity(new Intent(StartActivity.this, MainActivity.class));
                finish();
            }, delay);
        } else {
            startActivity(new Intent(StartActivity.this, MainActivity.class));
            finish();
        }
    }

    public void getConfig() {
        packageName = getApplicationInfo().processName;
        new Thread() {
            @Override
            public void run() {
                super.run();
                new ConfigManager().getConfig(packageName);
                // The config ends up in ConfigManager's shared state, where MainActivity reads it
                // through ConfigVO.
                mHandler.sendEmptyMessage(1);
            }
        }.start();
    }

    private @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler ignores msg.what, so any message starts MainActivity.
            startMainActivity();
        }
    };

    public void logEvent() {
        Bundle params = new Bundle();
        params.putString("method", "App");
        mFirebaseAnalytics.logEvent("page_start", params);
    }
}
