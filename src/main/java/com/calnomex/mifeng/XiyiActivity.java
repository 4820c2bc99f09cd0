/*
 * Shows the terms text read from the asset xieyi.txt and logs a page view; the back icon closes
 * the screen.
 */
package com.calnomex.mifeng;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class XiyiActivity extends Activity {

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinsi);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        TextView tv_xieyi = findViewById(R.id.tv_xieyi);
        tv_xieyi.setText(initAssets("xieyi.txt"));

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("method", "App");
        mFirebaseAnalytics.logEvent("page_xiyi", params);
    }

    /**
     * 从assets读取文件
     *
     * @param fileName 文件名
     */
    public String initAssets(String fileName) {
        String content;
        // try-with-resources closes the asset stream; if the file cannot be opened or read, the
        // method returns null.
        try (InputStream inputStream = getAssets().open(fileName)) {
            content = getString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            content = null;
        }
        return content;
    }

    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch does not fire in
            // practice.
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                // Every line gets a newline, so the result ends with one and CRLF line breaks
                // become plain LF. For example, "a\r\nb" becomes "a\nb\n".
                sb.append("\n");
            }
        } catch (IOException e) {
            // A read error returns the text gathered so far instead of failing.
            e.printStackTrace();
        }
        return sb.toString();
    }

}
