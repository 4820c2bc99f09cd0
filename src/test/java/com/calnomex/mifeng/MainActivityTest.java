/*
 * Robolectric tests of MainActivity's web screen: which page it loads from the config, how its
 * WebViewClient treats special schemes, chat links and dm domains, the download listener,
 * statistics sent for finished pages, and the back key. setUp serves the default config and clears
 * recorded requests. open then stores a config JSON and builds the activity, so the config must be
 * set before setup() runs. Results are read from the shadow WebView and activity, from analytics
 * lines in the log, and from requests recorded by TestSupport.
 */
package com.calnomex.mifeng;

import static com.calnomex.mifeng.TestSupport.events;
import static com.calnomex.mifeng.TestSupport.statistics;
import static com.calnomex.mifeng.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebViewClient;

import com.calnomex.mifeng.utils.ConfigVO;
import com.calnomex.mifeng.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String LOCAL_PAGE = "file:///android_asset/index.html";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.serve(TestSupport.CONFIG);
        // Resets the config held through ConfigVO's static setter, so a config from an earlier
        // test does not carry over.
        ConfigVO.setConfigVO(null);
    }

    /**
     * A null config leaves none stored, and the activity then fetches one itself, as the
     * failing-server test shows.
     */
    private static MainActivity open(String config) {
        ConfigVO.setConfigVO(config);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static WebViewClient client(MainActivity main) {
        return shadowOf(main.web).getWebViewClient();
    }

    /**
     * Counts register events, which chat links, dm-domain URLs and downloads each log once.
     */
    private static int registers() {
        return Collections.frequency(events(), "register method=App");
    }

    @Test
    public void startWithStoredConsentSkipsPopupAndLoadsTheConfigsPage() throws Exception {
        SpUtils.saveBoolean(app, "xieyi", true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // StartActivity fetches the config off the main thread, so the test polls for it and then
        // moves the looper clock 3 s so the delayed start of the next screen runs.
        waitFor(() -> ConfigVO.getConfigVO() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getLatestPopupWindow());
        Intent next = shadowOf(start).getNextStartedActivity();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // With si true, the page loaded is the config's ou address.
        assertEquals("https://www.mifeng-app.example/home", shadowOf(main.web).getLastLoadedUrl());
        assertTrue(events().contains("load_url method=App status=true"));
    }

    @Test
    public void localPageWhenSiIsFalseAndLoadingHidesWhenPageFinishes() {
        // With si false, the activity loads the bundled asset page instead of ou. The loading view
        // stays visible until onPageFinished is called by hand below.
        MainActivity main = open("{\"ou\":\"https://www.mifeng-app.example/home\",\"si\":false}");
        assertEquals(LOCAL_PAGE, shadowOf(main.web).getLastLoadedUrl());
        assertTrue(events().contains("load_file method=App status=false"));
        View loading = main.findViewById(R.id.wv_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        client(main).onPageFinished(main.web, LOCAL_PAGE);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void noConfigAndFailingServerGiveTenFetchesThenTheLocalPage() throws Exception {
        // Every config fetch gets a 404. The activity retries, and after ten requests it falls
        // back to the local page and logs load_time_out.
        TestSupport.serve(null);
        MainActivity main = open(null);
        waitFor(() -> LOCAL_PAGE.equals(shadowOf(main.web).getLastLoadedUrl()));
        assertEquals(10, TestSupport.configRequests.size());
        assertTrue(events().contains("load_time_out method=App status=null"));
    }

    @Test
    public void closeAndAgreementLinks() {
        MainActivity main = open(TestSupport.CONFIG);
        assertTrue(client(main).shouldOverrideUrlLoading(main.web, "xieyi://"));
        assertEquals(XiyiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.isFinishing());
        assertTrue(client(main).shouldOverrideUrlLoading(main.web, "close://"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void chatLinksOpenTheirAppLogRegisterAndSendStatistic() throws Exception {
        MainActivity main = open(TestSupport.CONFIG);
        String[][] links = {
                {"https://api.whatsapp.com/send?phone=84901234567", "com.whatsapp"},
                {"https://zalo.me/84901234567", "com.zing.zalo"},
                {"https://www.m.me/mifeng", "com.facebook.orca"}};
        // Each chat URL must be started as an ACTION_VIEW intent limited to its chat app's
        // package, with the URL unchanged as data.
        for (String[] link : links) {
            assertTrue(client(main).shouldOverrideUrlLoading(main.web, link[0]));
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[0], intent.getDataString());
            assertEquals(link[1], intent.getPackage());
        }
        assertEquals(3, registers());
        // Statistics arrive from another thread, so the test polls until there is one request per
        // link.
        waitFor(() -> statistics.size() == 3);
    }

    @Test
    public void dmDomainLogsRegisterWhileOtherUrlsOnlyLoadInThePage() {
        MainActivity main = open(TestSupport.CONFIG);
        // A host listed in dm logs register but returns false, so the WebView still loads it. An
        // unlisted host logs nothing, and neither starts an activity.
        assertFalse(client(main).shouldOverrideUrlLoading(main.web, "https://pay.mifeng-app.example/order"));
        assertEquals(1, registers());
        assertFalse(client(main).shouldOverrideUrlLoading(main.web, "https://news.example/"));
        assertEquals(1, registers());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void downloadOpensItsUrlAndLogsRegisterAndNoAppForItDoesNotCrash() {
        MainActivity main = open(TestSupport.CONFIG);
        String apk = "https://dl.mifeng-app.example/mifeng.apk";
        DownloadListener download = shadowOf(main.web).getDownloadListener();
        download.onDownloadStart(apk, "Mozilla/5.0", "", "application/vnd.android.package-archive", 1024);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(apk, intent.getDataString());
        assertEquals(1, registers());

        // With checkActivities(true), startActivity throws when no activity resolves the intent.
        // The second download must still log register and must not crash.
        shadowOf(app).checkActivities(true);
        download.onDownloadStart(apk, "Mozilla/5.0", "", "application/vnd.android.package-archive", 1024);
        assertEquals(2, registers());
    }

    @Test
    public void finishedPagesSendTheirEncodedUrlButFilePagesNone() throws Exception {
        MainActivity main = open(TestSupport.CONFIG);
        client(main).onPageFinished(main.web, LOCAL_PAGE);
        client(main).onPageFinished(main.web, "https://www.mifeng-app.example/page?x=1&y=2");
        waitFor(() -> !statistics.isEmpty());
        // The pause gives any request for the file page time to arrive, so a count of one shows
        // none was sent.
        Thread.sleep(200);
        assertEquals(1, statistics.size());
        assertEquals("/ads/app/statistic/add?uid=" + SpUtils.getString(app, "uid") + "&name=" + app.getString(R.string.app_name)
                        + "&packageName=com.calnomex.mifeng&url=https%3A%2F%2Fwww.mifeng-app.example%2Fpage%3Fx%3D1%26y%3D2",
                statistics.get(0).getPath());
    }

    @Test
    public void backGoesBackInThePageElseASecondPressWithinTwoSecondsCloses() throws Exception {
        MainActivity main = open(TestSupport.CONFIG);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(main.web).setCanGoBack(true);
        // When the page has history, back calls goBack and the key is consumed.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(main.web).getGoBackInvocations());

        shadowOf(main.web).setCanGoBack(false);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // A first press with no history shows this toast. After the 2000 ms pause, the next press
        // counts as a first press again, so only the press right after it closes the activity.
        assertEquals("Hãy nhấp vào một lần nữa", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2000);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
