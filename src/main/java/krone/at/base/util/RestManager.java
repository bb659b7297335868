/*
 * Builds the app's Retrofit client and returns a typed API service from it. initialize records
 * this instance and the context, binds PrefManager to the same context, then initRestAdapter sets
 * up OkHttp with 3-second connect and read timeouts, header logging and an optional caller
 * interceptor, and Retrofit with a Gson converter on BASE_URL.
 */
package krone.at.base.util;

import android.content.Context;
import android.util.Log;

import io.sentry.Sentry;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestManager {

    private static final String TAG = "### " + RestManager.class.getName();
    private static RestManager instance;

    private static Context mCtx;
    private static Retrofit retrofit;

    public static RestManager getInstance() {
        return instance;
    }

    private void initRestAdapter(String BASE_URL, Interceptor mInterceptor) {
        try {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                    .connectTimeout(3000, TimeUnit.MILLISECONDS)
                    .readTimeout(3000, TimeUnit.MILLISECONDS)
                    .addInterceptor(logging);

            // Added after logging, so the logger sees each request before this interceptor changes
            // it.
            if (mInterceptor != null) {
                httpClient.addInterceptor(mInterceptor);
            }

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        } catch (Exception mE) {
            // On failure retrofit keeps its earlier value, null on the first call, and create
            // below then fails.
            Log.e(TAG, mE.getLocalizedMessage(), mE);
            Sentry.capture(mE);
        }
    }


    public <T> T initialize(Context ctx, String BASE_URL, Interceptor mInterceptor, Class<T> mClazz) {
        instance = this;
        mCtx = ctx;

        new PrefManager().initialize(ctx);

        initRestAdapter(BASE_URL, mInterceptor);

        return retrofit.create(mClazz);
    }
}
