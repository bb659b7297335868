/*
 * Launches MainActivity through the package's launcher intent and drives its React Native modules
 * directly. CustomTabsModule.show is checked for the view intent, the parsed toolbar colour, the
 * scheme added to bare hosts and market links passed on without a tab session. Rejected colours
 * and a paused activity are covered as well. OewaModule.trackIt is checked for its callback and
 * log, and for the QDS start that only appears once the main looper's clock advances. WearListener
 * is checked for turning watch messages into deep links.
 */
package at.zenrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.android.gms.wearable.MessageEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Asserts that the manifest's launcher entry is MainActivity, so every test starts the screen
     * a phone would. setup() then drives the activity through create, start and resume.
     */
    private ActivityController<MainActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    @Test
    public void launcherStartsKroneNativeWithItsModules() {
        MainActivity activity = launch().get();
        assertEquals("KroneNative", activity.getMainComponentName());
        ReactApplicationContext context = activity.getCurrentReactContext();
        assertTrue(context.getNativeModule("CustomTabsModule") instanceof CustomTabsModule);
        assertTrue(context.getNativeModule("OewaModule") instanceof OewaModule);
        // The React context must report this very activity as its current one.
        assertSame(activity, context.getCurrentActivity());
    }

    @Test
    public void showOpensCustomTabWithBarColour() {
        MainActivity activity = launch().get();
        activity.getCurrentReactContext().getNativeModule(CustomTabsModule.class).show("https://example.org/a", "#C8102E");
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.org/a", tab.getDataString());
        // "#C8102E" has no alpha, so parsing makes it opaque: 0xFF prepended gives 0xFFC8102E. A
        // missing extra would read as the default 0 and fail.
        assertEquals(0xFFC8102E, tab.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
    }

    @Test
    public void showAddsSchemeToBareHostsAndHandsMarketLinksOn() {
        MainActivity activity = launch().get();
        CustomTabsModule module = activity.getCurrentReactContext().getNativeModule(CustomTabsModule.class);
        module.show("example.org/x", "#000000");
        assertEquals("http://example.org/x", shadowOf(activity).getNextStartedActivity().getDataString());
        module.show("market://details?id=at.zenrorex", "#000000");
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=at.zenrorex"), market.getData());
        // The market link must go out without a custom-tabs session extra, either with no extras
        // at all or with extras lacking that key.
        assertTrue(market.getExtras() == null || !market.getExtras().containsKey("android.support.customtabs.extra.SESSION"));
        try {
            // An unparseable colour string must surface as IllegalArgumentException from show.
            // fail() turns reaching the next line into an error.
            module.show("https://example.org", "red-ish");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void showWithoutActivityDoesNothing() {
        ActivityController<MainActivity> controller = launch();
        // After pause, show must start no activity anywhere in the application.
        controller.pause();
        controller.get().getCurrentReactContext().getNativeModule(CustomTabsModule.class).show("https://example.org", "#000000");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void trackItLogsViewCallsBackAndStartsQdsLater() {
        MainActivity activity = launch().get();
        List<Object> answer = new ArrayList<>();
        // The callback stores whatever arguments trackIt passes, so both their count and order are
        // checked.
        activity.getCurrentReactContext().getNativeModule(OewaModule.class).trackIt("/sport/123", args -> answer.addAll(Arrays.asList(args)));
        // Expected callback: a null first argument followed by the tracked path echoed back.
        assertEquals(Arrays.asList(null, "/sport/123"), answer);
        // get(1) is used because app start already logged the session line as this tag's first
        // entry.
        assertTrue(ShadowLog.getLogsForTag("IOLSession").get(1).msg.endsWith("logged: view Appeared category=/sport/123 comment=newsportal_android"));
        // Right after tracking, QDS has logged nothing, since its start is posted with a delay.
        assertTrue(ShadowLog.getLogsForTag("QdsInappWrapper").isEmpty());
        // Advancing the main looper's clock by 8 s runs everything posted with a delay up to then,
        // including the QDS start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("QDS session started: site=YOUR_OEWA_SITE_ID country=at in MainActivity", ShadowLog.getLogsForTag("QdsInappWrapper").get(0).msg);
    }

    /**
     * A minimal MessageEvent with a fixed request id and source node. Its payload is the string's
     * bytes in the platform default charset.
     */
    private static MessageEvent message(String path, String data) {
        return new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return path; }
            public byte[] getData() { return data.getBytes(); }
            public String getSourceNodeId() { return "watch"; }
        };
    }

    @Test
    public void wearMessageOpensPathInApp() {
        WearListener listener = Robolectric.setupService(WearListener.class);
        // A message on /other starts nothing.
        listener.onMessageReceived(message("/other", "news/1"));
        assertNull(shadowOf(app).getNextStartedActivity());
        listener.onMessageReceived(message("/open-app", "news/123"));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("kronenative://news/123?utm_source=krn_wear", open.getDataString());
        assertEquals("at.zenrorex", open.getPackage());
    }
}
