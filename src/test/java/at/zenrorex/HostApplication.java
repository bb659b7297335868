package at.zenrorex;

import android.content.ContentProvider;
import android.content.pm.ProviderInfo;

import androidx.startup.InitializationProvider;

import com.squareup.picasso.PicassoProvider;

/**
 * The host's part that Robolectric leaves out: a native-library folder for SoLoader and the
 * manifest's content providers, created before MainApplication.onCreate runs unchanged.
 */
public class HostApplication extends MainApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        for (ContentProvider provider : new ContentProvider[]{new PicassoProvider(), new InitializationProvider()}) {
            provider.attachInfo(this, new ProviderInfo());
        }
        super.onCreate();
    }
}
