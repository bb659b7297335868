package at.zenrorex;

import android.content.pm.ProviderInfo;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.squareup.picasso.PicassoProvider;

/**
 * The host's part that Robolectric leaves out, done before MainApplication.onCreate runs
 * unchanged: Retrofit's Android platform, a native-library folder for SoLoader, the process name
 * that WorkManager checks, and what the manifest's content providers set up (Picasso's context;
 * a new process's WorkManager, since the tests share one JVM).
 */
public class HostApplication extends MainApplication {

    @Override
    public void onCreate() {
        // Retrofit delivers callbacks on the main thread only where it sees Android's VM.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("java.vm.name", vm);
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        getApplicationInfo().processName = getPackageName();
        new PicassoProvider().attachInfo(this, new ProviderInfo());
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        super.onCreate();
    }
}
