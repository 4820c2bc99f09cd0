/*
 * Robolectric tests of StartActivity, the first screen. It stores a uid, logs page_start and shows
 * the agreement popup 500 ms after creation; on consent it fetches the config and opens
 * MainActivity three seconds after OK. Tests drive time through the main looper's shadow, whose
 * clock moves only when idleFor is called. The popup comes from the application shadow and started
 * intents from the activity shadow, and setUp serves the default config and clears ConfigVO before
 * each test.
 */
package com.calnomex.mifeng;

import static com.calnomex.mifeng.TestSupport.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.PopupWindow;

import com.calnomex.mifeng.utils.ConfigVO;
import com.calnomex.mifeng.utils.SpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @Before
    public void setUp() {
        TestSupport.serve(TestSupport.CONFIG);
        ConfigVO.setConfigVO(null);
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private static String started(StartActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startStoresUidLogsPageAndOpensAgreement() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertFalse(SpUtils.getString(app, "uid").isEmpty());
        assertTrue(events().contains("page_start method=App"));
        // The tv_xy view on the start screen also opens the agreement.
        activity.findViewById(R.id.tv_xy).performClick();
        assertEquals(XiyiActivity.class.getName(), started(activity));
    }

    @Test
    public void popupAfterHalfSecondThenOkStoresConsentAndOpensWebScreenThreeSecondsLater() throws Exception {
        long createdAt = SystemClock.uptimeMillis();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // setup() itself moves the clock a little
        looper.idleFor(Duration.ofMillis(createdAt + 499 - SystemClock.uptimeMillis()));
        assertNull(popup());
        looper.idleFor(Duration.ofMillis(1));
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());

        // Opening the agreement from the popup leaves the popup showing.
        popup.getContentView().findViewById(R.id.tv_xieyi).performClick();
        assertEquals(XiyiActivity.class.getName(), started(activity));
        assertTrue(popup.isShowing());

        long clickedAt = System.currentTimeMillis();
        popup.getContentView().findViewById(R.id.bt_ok).performClick();
        long okAt = SystemClock.uptimeMillis();
        assertTrue(SpUtils.getBoolean(app, "xieyi"));
        assertTrue(events().contains("xypop_ok method=App"));
        // The config fetch runs on another thread, and once it posts the delayed start, the last
        // scheduled task time lies past okAt.
        TestSupport.waitFor(() -> looper.getLastScheduledTaskTime().toMillis() > okAt);
        assertEquals(1, TestSupport.configRequests.size());
        // Nothing has started yet because the looper clock has not reached the delayed start.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // the app counts wall time up to the fetch's end, then the looper's time for the rest of 3 s
        long waited = System.currentTimeMillis() - clickedAt + looper.getLastScheduledTaskTime().toMillis() - okAt;
        // For example, a 200 ms fetch followed by a start scheduled 2800 ms after okAt adds up to
        // 3000.
        assertTrue(waited >= 3000);
        looper.idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelStoresNoConsentClosesAndThePopupShowsOnNextStart() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        looper.idleFor(Duration.ofMillis(500));
        // Cancel finishes the activity and dismisses the popup without storing consent.
        popup().getContentView().findViewById(R.id.bt_cancel).performClick();
        assertTrue(events().contains("xypop_cancel method=App"));
        assertTrue(activity.isFinishing());
        assertFalse(popup().isShowing());
        assertFalse(SpUtils.getBoolean(app, "xieyi"));

        // A new StartActivity in the same test shares the application's preferences, so the
        // missing consent brings the popup back after 500 ms.
        Robolectric.buildActivity(StartActivity.class).setup();
        looper.idleFor(Duration.ofMillis(500));
        assertTrue(popup().isShowing());
    }
}
