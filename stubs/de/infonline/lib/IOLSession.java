// Stand-in for the INFOnline measurement library (not served): it keeps the session's settings and
// writes what would be sent to android.util.Log.
package de.infonline.lib;

import android.content.Context;
import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

public class IOLSession {
    private static final String TAG = "IOLSession";
    private static final Map<IOLSessionType, IOLSession> SESSIONS = new EnumMap<>(IOLSessionType.class);

    private final IOLSessionType type;
    private String offerIdentifier;

    private IOLSession(IOLSessionType type) {
        this.type = type;
    }

    /** One session per type, as the library keeps them. */
    public static synchronized IOLSession getSessionForType(IOLSessionType type) {
        return SESSIONS.computeIfAbsent(type, IOLSession::new);
    }

    public void initIOLSession(Context context, String offerIdentifier, boolean debug, IOLSessionPrivacySetting privacySetting) {
        this.offerIdentifier = offerIdentifier;
        Log.i(TAG, type + " session initialised: offer=" + offerIdentifier + " debug=" + debug + " privacy=" + privacySetting);
    }

    /** Events before initIOLSession are dropped, as the library drops them. */
    public void logEvent(IOLViewEvent event) {
        if (offerIdentifier == null) {
            Log.w(TAG, type + " session not initialised, dropped: " + event);
            return;
        }
        Log.i(TAG, type + " " + offerIdentifier + " logged: " + event);
    }
}
