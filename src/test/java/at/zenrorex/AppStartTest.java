/*
 * Checks what application startup leaves behind under Robolectric. It expects the breaking-news
 * channel with its name and description, a high-importance channel, a REST service in
 * MainApplication.service and an OEWA session log line. It then waits for a Huawei token log line,
 * which arrives asynchronously.
 */
package at.zenrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void onCreateMakesChannelsClientSessionAndAsksForHmsToken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        NotificationChannel breaking = nm.getNotificationChannel("kmm_breaking");
        assertEquals(app.getString(R.string.channel_breaking), breaking.getName());
        assertEquals(app.getString(R.string.channel_breaking_description), breaking.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("importance_high").getImportance());
        assertNotNull(MainApplication.service);
        // get(0): the session line must be the first entry logged under this tag.
        assertTrue(ShadowLog.getLogsForTag("IOLSession").get(0).msg.contains("OEWA session initialised: offer=YOUR_OEWA_APP_ID"));
        String tag = "## " + MainApplication.class.getName();
        // The token arrives off the test thread. The loop polls up to 100 times at 50 ms, about 5
        // s, until the tag has at least two entries, then reads the second.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag(tag).size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals("getHuaweiToken: token received", ShadowLog.getLogsForTag(tag).get(1).msg);
    }
}
