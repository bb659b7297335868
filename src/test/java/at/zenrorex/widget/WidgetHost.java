package at.zenrorex.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import at.zenrorex.MainApplication;
import at.zenrorex.R;
import at.zenrorex.interfaces.RestInterface;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import krone.at.base.util.PrefManager;
import krone.at.base.util.RestManager;

import newsapi.NewsApiServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the widget tests and the start share: the app pointed at the stub news API server, and the
 * launcher's part of showing a widget (waiting for its fetch, asking the flipper's service for
 * its pages).
 */
public abstract class WidgetHost {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    protected NewsApiServer server;

    @Before
    public void pointAppAtStubServer() throws Exception {
        server = startStubServer(app);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Starts the stub server and points MainApplication.service at it. */
    public static NewsApiServer startStubServer(Context app) throws IOException {
        NewsApiServer server = new NewsApiServer(0);
        MainApplication.service = new RestManager().initialize(app, server.url(), null, RestInterface.class);
        return server;
    }

    /** Runs the main looper until a widget's fetch has cached its answer under key. */
    public static void awaitCached(String key) throws InterruptedException {
        await(() -> !PrefManager.getPrefString(key).isEmpty());
    }

    /**
     * Runs the main looper until done holds, for ten seconds at the most. The clock moves on with
     * each wait, so delayed work such as Picasso's batched deliveries comes due.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The flipper's factory, driven as the system drives it when the adapter connects. */
    public static RemoteViewsFactory flipperFactory(AppWidgetManager manager, int widgetId) {
        AdapterViewFlipper flipper = shadowOf(manager).getViewFor(widgetId).findViewById(R.id.page_flipper);
        Intent intent = ((RemoteViewsAdapter) flipper.getAdapter()).getRemoteViewsServiceIntent();
        RemoteViewsFactory factory = Robolectric.setupService(AdapterFlipperService.class).onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    /** The text that a widget's or page's TextView shows. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** One page, asked for off the main thread as the launcher does. */
    public static RemoteViews pageViews(RemoteViewsFactory factory, int position) throws Exception {
        factory.getCount();
        return Executors.newSingleThreadExecutor().submit(() -> factory.getViewAt(position)).get();
    }
}
