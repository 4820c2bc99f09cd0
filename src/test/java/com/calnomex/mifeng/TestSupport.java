package com.calnomex.mifeng;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * One local server for the config and the statistics, which the app's two settings point at: they
 * are read once, so it serves every test.
 */
public final class TestSupport {
    public static final String CONFIG = "{\"ou\":\"https://www.mifeng-app.example/home\",\"si\":true,\"dm\":[\"pay.mifeng-app.example\"]}";
    public static final List<RecordedRequest> configRequests = new CopyOnWriteArrayList<>();
    public static final List<RecordedRequest> statistics = new CopyOnWriteArrayList<>();
    private static volatile MockResponse config;

    static {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/ads/config/find")) {
                    configRequests.add(request);
                    return config;
                }
                statistics.add(request);
                return new MockResponse().setBody("{\"code\":0}");
            }
        });
        try {
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("mifeng.config.url", server.url("/ads/config/find?pageName=").toString());
        System.setProperty("mifeng.stats.url", server.url("/ads/app/statistic/add?").toString());
    }

    /** Clears what earlier tests left and serves the given config body (404 when null). */
    public static void serve(String body) {
        config = body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
        configRequests.clear();
        statistics.clear();
    }

    /** Runs the main looper, without moving its clock, until the app's own threads have done. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The analytics events that the app logged, as "name key=value ...". */
    public static List<String> events() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
