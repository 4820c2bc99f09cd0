/*
 * Checks that XiyiActivity shows the whole xieyi.txt asset, logs page_xiyi, and finishes when the
 * back image is clicked.
 */
package com.calnomex.mifeng;

import static com.calnomex.mifeng.TestSupport.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class XiyiActivityTest {

    @Test
    public void showsTheAgreementLogsThePageAndBackCloses() throws Exception {
        XiyiActivity activity = Robolectric.buildActivity(XiyiActivity.class).setup().get();
        // Compares against the full asset decoded as UTF-8, so any trimming or other decoding by
        // the activity fails the test.
        try (InputStream agreement = activity.getAssets().open("xieyi.txt")) {
            String text = new String(agreement.readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(text, ((TextView) activity.findViewById(R.id.tv_xieyi)).getText().toString());
        }
        assertTrue(events().contains("page_xiyi method=App"));
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
