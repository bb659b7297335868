package at.zenrorex;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.nio.charset.Charset;

public class WearListener extends WearableListenerService {
    private static final String TAG = "## " + WearListener.class.getName();

    private static final String OPEN_APP_PATH = "/open-app";

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d(TAG, "## onMessageReceived");

        if (messageEvent.getPath().equals(OPEN_APP_PATH)) {
            // If you know its a string, you can convert it directly
            String text = new String(messageEvent.getData(), Charset.defaultCharset());
            Log.d(TAG, "## onMessageReceived path: " + text);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kronenative://" + text + "?utm_source=krn_wear"));

            // setPackage keeps the deep link inside this app.
            intent.setPackage("at.zenrorex");
            // NEW_TASK is required because the activity is started from a service, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        }
    }
}
