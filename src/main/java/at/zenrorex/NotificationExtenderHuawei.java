/*
 * HMS push service that forwards each new token and each incoming message to OneSignal's HMS
 * bridge, so OneSignal registers the token and processes the message.
 */
package at.zenrorex;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.onesignal.OneSignalHmsEventBridge;

public class NotificationExtenderHuawei extends HmsMessageService {

    @Override
    public void onNewToken(String token) {
        OneSignalHmsEventBridge.onNewToken(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        OneSignalHmsEventBridge.onMessageReceived(this, message);
    }
}
