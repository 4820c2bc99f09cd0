/*
 * Checks ConfigManager.getConfig against TestSupport's server. The request path carries the
 * package name after pageName=, the phoneModel and systemVersion headers carry Build values, and
 * the parsed ou, si and dm land in ConfigVO. It then serves HTML, a 404 and an empty body in turn,
 * and each must make one request yet leave the same ConfigVO object in place.
 */
package com.calnomex.mifeng.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.calnomex.mifeng.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Test
    public void asksForThePackagesConfigWithDeviceHeadersAndKeepsItWhenAFetchFails() {
        TestSupport.serve(TestSupport.CONFIG);
        new ConfigManager().getConfig("com.calnomex.mifeng");
        // Read right after the call, so getConfig must have finished its request before it
        // returns.
        RecordedRequest request = TestSupport.configRequests.get(0);
        assertEquals("/ads/config/find?pageName=com.calnomex.mifeng", request.getPath());
        assertEquals(Build.MODEL, request.getHeader("phoneModel"));
        assertEquals(Build.VERSION.RELEASE, request.getHeader("systemVersion"));
        ConfigVO config = ConfigVO.getConfigVO();
        assertEquals("https://www.mifeng-app.example/home", config.getOu());
        assertTrue(config.isSi());
        assertEquals(Arrays.asList("pay.mifeng-app.example"), config.getDm());

        for (String failing : new String[]{"<html>Bad Gateway</html>", null, ""}) {
            TestSupport.serve(failing);
            new ConfigManager().getConfig("com.calnomex.mifeng");
            assertEquals(1, TestSupport.configRequests.size());
            // assertSame checks identity, so even an equal, newly parsed object fails. The failing
            // body is the message.
            assertSame(failing, config, ConfigVO.getConfigVO());
        }
    }
}
