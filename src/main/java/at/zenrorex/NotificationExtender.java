/*
 * OneSignal handler for incoming remote pushes: it passes the payload's additional data, title and
 * body to a new NotificationBuilder, which posts its own notification.
 */
package at.zenrorex;

import android.content.Context;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

public class NotificationExtender implements OneSignal.OSRemoteNotificationReceivedHandler {
    private static final String TAG = "## " + NotificationExtender.class.getName();

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        OSNotification notification = notificationReceivedEvent.getNotification();

        new NotificationBuilder(context).createNotification(notification.getAdditionalData(), notification.getTitle(), notification.getBody());

        // complete(null) tells OneSignal not to display its own copy, so only the notification
        // built above appears.
        notificationReceivedEvent.complete(null);
    }
}
