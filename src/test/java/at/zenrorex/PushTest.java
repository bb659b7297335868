/*
 * Drives push notifications end to end. A JSON payload shaped as HMS Core delivers it goes to
 * NotificationExtenderHuawei, OneSignal's worker processes it, and the app's extension draws what
 * gets posted. The tests read the posted notification's channel, remote-view texts, tap intent,
 * style and actions. The cases are story and link pushes, picture or no picture, no category,
 * category without story, and car mode. A last case checks that an HMS token reaches OneSignal.
 */
package at.zenrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huawei.hms.push.RemoteMessage;
import com.onesignal.OneSignal;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import newsapi.NewsApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Hands a push to OneSignal as HMS Core would, and waits for what gets posted. */
    private List<Notification> push(JSONObject additionalData, String title, String body) throws Exception {
        // OneSignal loads the manifest's extension as the first step of the init that JavaScript
        // starts with setAppId; no JavaScript runs here, so that step is taken directly.
        Method setup = Class.forName("com.onesignal.OSNotificationController").getDeclaredMethod("setupNotificationServiceExtension", Context.class);
        // The method is called with a null receiver, so it is static. setAccessible lets it be
        // called regardless of its access level.
        setup.setAccessible(true);
        setup.invoke(null, app);
        // OneSignal expects "custom" as a JSON string, not an object. Inside it, "i" gets a fresh
        // random id on every call, so no two pushes share one, and the app's data sits under "a".
        JSONObject custom = new JSONObject().put("i", UUID.randomUUID().toString()).put("a", additionalData);
        JSONObject data = new JSONObject().put("custom", custom.toString()).put("title", title).put("alert", body);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Counts taken before the push, so the loop below can tell new notifications and new
        // worker results apart from earlier ones.
        int posted = shadowOf(nm).size();
        long worked = workerResults();
        Robolectric.setupService(NotificationExtenderHuawei.class).onMessageReceived(new RemoteMessage(data.toString(), 3600, System.currentTimeMillis()));
        // OneSignal's worker hands the push on; a picture is loaded and posted after it.
        for (int i = 0; i < 200 && (workerResults() == worked || shadowOf(nm).size() == posted && i < 40); i++) {
            // Idling runs what the worker or the picture load posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Returns the whole list, not just the new entries. Each test pushes once, so index 0 is
        // the push just made.
        return shadowOf(nm).getAllNotifications();
    }

    private static long workerResults() {
        // Counts "Worker result" lines across all tags. That count is how the loop sees
        // OneSignal's work finish.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("Worker result")).count();
    }

    private static JSONObject story(String category, String pic) throws Exception {
        JSONObject story = new JSONObject().put("vorleger", "Eilmeldung").put("titel", "<b>Neue</b> Regierung");
        // A story push's app data: "vorleger" and an HTML "titel" under "story", obj_id 4711 and
        // ext_url news/42. The "pic" key is added only when pic is non-null, so null leaves it out
        // entirely.
        return new JSONObject().put("category", category).put("obj_id", 4711).put("ext_url", "news/42").put("story", pic == null ? story : story.put("pic", pic));
    }

    private String text(Notification n, int id) {
        // Inflates the notification's custom content view into a real view tree, so its TextViews
        // can be read.
        View view = n.contentView.apply(app, null);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent tap(Notification n) {
        // The intent saved in the content PendingIntent is what a tap would launch.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void storyPushFromOneSignalIsDrawnByTheExtension() throws Exception {
        List<Notification> posted = push(story("story", null), "ignored", "ignored");
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("kmm_breaking", n.getChannelId());
        assertEquals("Eilmeldung", text(n, R.id.tvPushStoryTitle));
        // The titel's HTML is rendered to text: <b>Neue</b> Regierung reads "Neue Regierung", and
        // the push's own title and body are ignored.
        assertEquals("Neue Regierung", text(n, R.id.tvPushStoryContent));
        assertEquals("kronenativesport://4711?utm_source=krn_push", tap(n).getDataString());
        assertEquals("at.zenrorex", tap(n).getPackage());
        // No pic key means no template style, only the custom view.
        assertNull(n.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void linkPushOpensItsUrlAndPicFalseMeansNoPicture() throws Exception {
        Notification n = push(story("link", "false"), "t", "b").get(0);
        // A link push opens its ext_url as given, with no utm parameter. pic "false" yields no
        // picture style.
        assertEquals("kronenativesport://news/42", tap(n).getDataString());
        assertNull(n.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void pictureUrlGivesBigPictureStyle() throws Exception {
        // Port 0 lets the stub server take a free port, and the picture URL points into it. stop
        // in finally frees the port even when an assertion fails.
        NewsApiServer server = new NewsApiServer(0);
        try {
            Notification n = push(story("story", server.url() + "images/1.png"), "t", "b").get(0);
            assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        } finally {
            server.stop();
        }
    }

    @Test
    public void pushWithoutCategoryShowsTitleAndBodyAndOpensTheApp() throws Exception {
        // Without a category, the push's own title and body are shown with the body's HTML
        // stripped, and a tap opens MainActivity.
        Notification n = push(new JSONObject(), "Hallo", "<i>Welt</i>").get(0);
        assertEquals("Hallo", text(n, R.id.tvPushStoryTitle));
        assertEquals("Welt", text(n, R.id.tvPushStoryContent));
        assertEquals(MainActivity.class.getName(), tap(n).getComponent().getClassName());
    }

    @Test
    public void categoryPushWithoutStoryPostsNothing() throws Exception {
        // A category push missing its story object posts nothing. push then returns after its 40
        // quiet rounds.
        assertTrue(push(new JSONObject().put("category", "story").put("obj_id", 1), "t", "b").isEmpty());
    }

    @Test
    public void carModePostsMessagingStyleOnHighImportance() throws Exception {
        // In car mode the same story goes to importance_high as a MessagingStyle. Its first action
        // is titled "read", and its second carries a remote input keyed "input".
        app.getSystemService(UiModeManager.class).enableCarMode(0);
        Notification n = push(story("story", null), "t", "b").get(0);
        assertEquals("importance_high", n.getChannelId());
        assertEquals(Notification.MessagingStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("read", n.actions[0].title);
        assertEquals("input", n.actions[1].getRemoteInputs()[0].getResultKey());
    }

    @Test
    public void huaweiTokenReachesOneSignal() {
        // Logcat level VERBOSE makes OneSignal write the token line asserted below. The second
        // argument sets the visual log level.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        Robolectric.setupService(NotificationExtenderHuawei.class).onNewToken("hms-token-1");
        assertTrue(ShadowLog.getLogsForTag("OneSignal").stream().anyMatch(l -> l.msg.contains("HMS token: hms-token-1")));
    }
}
