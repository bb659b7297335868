// Stand-in for the INFOnline measurement library (not served): it keeps the session's settings and
// writes what would be sent to android.util.Log.
package de.infonline.lib;

public enum IOLSessionType {
    OEWA
}
