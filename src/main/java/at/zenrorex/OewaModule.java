/*
 * React Native module that logs a page view for a URL to the INFOnline OEWA session opened in
 * MainApplication.onCreate. Eight seconds later it starts a QDS in-app session on whichever
 * activity is current then. The callback fires at once with a null error and the URL, before the
 * delayed start runs.
 */
package at.zenrorex;

import android.os.Handler;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import de.infonline.android.qdslib.QdsInappWrapper;
import de.infonline.lib.IOLSession;
import de.infonline.lib.IOLSessionType;
import de.infonline.lib.IOLViewEvent;

public class OewaModule extends ReactContextBaseJavaModule {
    private static final String OEWA_IDENTIFIER = "YOUR_OEWA_SITE_ID";
    /**
     * Created on the first trackIt call; new Handler() binds to that thread's Looper, and every
     * later post runs there.
     */
    private Handler h;

    public OewaModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void trackIt(String url, Callback callback) {
        IOLViewEvent event = new IOLViewEvent(IOLViewEvent.IOLViewEventType.Appeared, url,"newsportal_android");
        IOLSession session = IOLSession.getSessionForType(IOLSessionType.OEWA);
        session.logEvent(event);

        if (h == null) {
            h = new Handler();
        }

        // Start the QDS session with a delay
        h.postDelayed(() -> {
            if (getCurrentActivity() != null) {
                QdsInappWrapper oewaTool = new QdsInappWrapper(getCurrentActivity());
                oewaTool.startSession(OEWA_IDENTIFIER, "at");
            }
        }, 8000);

        callback.invoke(null, url);
    }

    @Override
    public String getName() {
        return "OewaModule";
    }
}
