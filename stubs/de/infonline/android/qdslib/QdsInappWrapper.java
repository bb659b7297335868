// Stand-in for the INFOnline measurement library (not served): it keeps the session's settings and
// writes what would be sent to android.util.Log.
package de.infonline.android.qdslib;

import android.app.Activity;
import android.util.Log;

public class QdsInappWrapper {
    private final Activity activity;

    public QdsInappWrapper(Activity activity) {
        this.activity = activity;
    }

    public void startSession(String siteId, String countryCode) {
        Log.i("QdsInappWrapper", "QDS session started: site=" + siteId + " country=" + countryCode + " in " + activity.getClass().getSimpleName());
    }
}
