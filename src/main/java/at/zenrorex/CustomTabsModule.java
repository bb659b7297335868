/*
 * Exposes a React Native method that opens a web address in a Custom Tab with a chosen toolbar
 * colour, and falls back to a plain view intent. show first normalises the URL: market links go
 * straight to showExternal, and addresses without a scheme get an http prefix. If no app can host
 * the tab, it also falls back to showExternal.
 */
package at.zenrorex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class CustomTabsModule extends ReactContextBaseJavaModule {
    private static final String TAG = "## " + CustomTabsModule.class.getName();

    public CustomTabsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void show(String url, String barColor) {
        // When no activity is in front, the call does nothing and nothing is reported back to
        // JavaScript.
        if (getCurrentActivity() != null) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // barColor must be a string Color.parseColor accepts, such as "#RRGGBB"; any other
            // value throws IllegalArgumentException.
            builder.setToolbarColor(Color.parseColor(barColor));
            CustomTabsIntent customTabsIntent = builder.build();

            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                if (url.startsWith("market://")) {
                    showExternal(url);
                    return;
                } else {
                    url = "http://" + url;
                }
            }

            try {
                customTabsIntent.launchUrl(getCurrentActivity(), Uri.parse(url));
            } catch (ActivityNotFoundException anfe) {
                showExternal(url);
            }
        }
    }

    /**
     * Sends an ACTION_VIEW intent for the URL from the current activity, so whatever app handles
     * its scheme opens it.
     */
    public void showExternal(String url) {
        Log.d(TAG, "## url: " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getCurrentActivity().startActivity(intent);
    }

    @Override
    public String getName() {
        // JavaScript looks up this module under this name.
        return "CustomTabsModule";
    }
}
