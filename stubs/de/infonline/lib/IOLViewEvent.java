// Stand-in for the INFOnline measurement library (not served): it keeps the session's settings and
// writes what would be sent to android.util.Log.
package de.infonline.lib;

public class IOLViewEvent {
    public enum IOLViewEventType {
        Appeared, Refreshed, Disappeared
    }

    final IOLViewEventType type;
    final String category;
    final String comment;

    public IOLViewEvent(IOLViewEventType type, String category, String comment) {
        this.type = type;
        this.category = category;
        this.comment = comment;
    }

    @Override
    public String toString() {
        return "view " + type + " category=" + category + " comment=" + comment;
    }
}
