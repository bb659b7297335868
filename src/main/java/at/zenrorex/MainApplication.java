/*
 * Sets up the app's React Native host and runs the start-up work for the whole process. At
 * start-up it creates the notification channels and loads native libraries. It also builds the
 * REST client, opens the INFOnline OEWA session and fetches an HMS push token in the background.
 * The static service field and the URL and query constants are shared with other code, and service
 * stays null until onCreate has run. The host lists the native packages JavaScript can call,
 * including this app's CustomTabsPackage and OewaPackage.
 */
package at.zenrorex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import at.zenrorex.interfaces.RestInterface;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.geektime.rnonesignalandroid.ReactNativeOneSignalPackage;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.oblador.vectoricons.VectorIconsPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.clipboard.ClipboardPackage;
import com.reactnativecommunity.cookies.CookieManagerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.reactnativerate.RNRatePackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;

import de.infonline.lib.IOLSession;
import de.infonline.lib.IOLSessionPrivacySetting;
import de.infonline.lib.IOLSessionType;

import io.sentry.react.RNSentryPackage;

import java.util.Arrays;
import java.util.List;

import krone.at.base.util.RestManager;

public class MainApplication extends MultiDexApplication implements ReactApplication {

  private static final String TAG = "## " + MainApplication.class.getName();
  /**
   * Base address handed to RestManager when service is built.
   */
  public static final String APP_HOST = "https://api.newsportal.example/v1/";
  public static final String IMPRESSUM_URL = "https://www.newsportal.example/37371";
  public static final String AGB_URL = "https://www.newsportal.example/434475";
  /**
   * GraphQL query whose spaces are already percent-encoded, so it can go into a URL unchanged. It
   * asks for up to three posts of one ressort, with titles, ressort colours and two image sizes.
   */
  public static final String WIDGET_GRAPHQL =
          "{%20ressort(" +
                  "id:%20863" +
                  ")%20{%20data%20{%20title%20positioned_elements" +
                  "(limit:%203)%20{%20posts%20{%20data%20{%20id%20" +
                  "title%20presenter_title%20pretitle%20presenter_pretitle" +
                  "%20ressorts%20{%20data%20{%20title%20ressort_color%20}%20}" +
                  "%20featured_images%20{%20data%20{%20media_details%20{%20sizes%20" +
                  "{%20image_240x139%20{%20source_url%20}%20image_470x301%20{%20source_url%20}%20}" +
                  "%20}%20}%20}%20}%20}%20}%20}%20}%20}";

  public static final String WIDGET_ZODIAC_GRAPHQL = "{horoscope(day:%20\"custom_date\"){zodiacs{name%20content%20path%20url%20icon}}}";


  /**
   * Static, so any class can reach the REST client without a context; it is assigned once in
   * onCreate.
   */
  public static RestInterface service;

  /**
   * Developer support is off, so React Native loads the JavaScript bundle packaged with the app
   * instead of asking a dev server.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // Each package registers its native modules or views with the bridge; a module missing here
      // cannot be called from JavaScript.
      return Arrays.asList(
              new MainReactPackage(),
              new ClipboardPackage(),
              new RNRatePackage(),
              new CookieManagerPackage(),
              new RNDeviceInfo(),
              new ReactNativeOneSignalPackage(),
              new SafeAreaContextPackage(),
              new AsyncStoragePackage(),
              new RNSentryPackage(),
              new RNCWebViewPackage(),
              new CustomTabsPackage(),
              new VectorIconsPackage(),
              new OewaPackage()

      );
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }
  };

  /**
   * App-level ID for initIOLSession below; OewaModule uses its own site ID for QDS.
   */
  private static final String OEWA_IDENTIFIER = "YOUR_OEWA_APP_ID";


  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Channels come first, so notifications posted later during start-up already have a channel to
    // use.
    createNotificationChannel();

    // SoLoader must be ready before React Native loads its native libraries.
    SoLoader.init(this, /* native exopackage */ false);

    // WebView content can be inspected with remote debugging only when the build is marked
    // debuggable.
    if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      WebView.setWebContentsDebuggingEnabled(true);
    }

    // RestManager returns an implementation of RestInterface bound to APP_HOST.
    service = new RestManager().initialize(getApplicationContext(), APP_HOST, null, RestInterface.class);

    IOLSession session = IOLSession.getSessionForType(IOLSessionType.OEWA);
    session.initIOLSession(
            getApplicationContext(),
            OEWA_IDENTIFIER,
            false,
            IOLSessionPrivacySetting.LIN);

    // The token request runs on its own thread, so onCreate returns without waiting for HMS.
    getHuaweiToken();
  }

  private void createNotificationChannel() {
    // Create the NotificationChannel, but only on API 26+ because
    // the NotificationChannel class is new and not in the support library
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // "kmm_breaking" is the channel NotificationBuilder uses for normal notifications. Default
      // importance makes a sound but does not pop up as heads-up.
      CharSequence name = getString(R.string.channel_breaking);
      String description = getString(R.string.channel_breaking_description);
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      NotificationChannel mChannel = new NotificationChannel("kmm_breaking", name, importance);
      mChannel.setDescription(description);

      // Register the channel with the system; you can't change the importance
      // or other notification behaviors after this
      NotificationManager notificationManager = getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(mChannel);

      //Register Notification
      // Channel for the car-mode notification in NotificationBuilder. IMPORTANCE_HIGH allows it to
      // show as heads-up.
      NotificationChannel priorityNotificationChannel =
              new NotificationChannel("importance_high", "Importance High", NotificationManager.IMPORTANCE_HIGH);
      // "importance_high" is the channel for NotificationBuilder's car-mode builder.
      notificationManager.createNotificationChannel(priorityNotificationChannel);
    }
  }


  /**
   * Get token from HMS.
   */
  private void getHuaweiToken() {
    Log.i(TAG, "getHuaweiToken: begin");
    // Obtain an AppID from the app parameter configuration file during initialization.
    new Thread() {
      @Override
      public void run() {
        try {
          AGConnectServicesConfig agConnectServicesConfig = AGConnectServicesConfig.fromContext(MainApplication.this);
          // Reads the app ID from the AppGallery Connect configuration bundled with the app.
          String appId = agConnectServicesConfig.getString("client/app_id");
          // Obtain a token.
          String token = HmsInstanceId.getInstance(MainApplication.this).getToken(appId, "HCM");
          // The token is only logged here; it is neither stored nor sent anywhere in this class.
          if (!TextUtils.isEmpty(token)) {
            Log.d(TAG, "getHuaweiToken: token received");
          }
        } catch (Exception e) {
          Log.i(TAG, "getHuaweiToken failed, " + e);
        }
      }
    }.start();
  }

  private static void initializeFlipper(Context context) {
  }
}
