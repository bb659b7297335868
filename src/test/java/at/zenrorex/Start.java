/*
 * Boots the app under Robolectric and points the news API at the stub server. It prints the
 * application's base class, the notification channels and the main screen's React component and
 * module names. It then places a news and a horoscope widget and waits for both models to be
 * cached. Last, it prints each news page's ressort, pretitle and title, and the horoscope widget's
 * name, title and text.
 */
package at.zenrorex;

import static at.zenrorex.widget.WidgetHost.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import at.zenrorex.widget.WidgetHost;
import at.zenrorex.widget.WidgetProvider;
import at.zenrorex.widget.ZodiacWidgetProvider;

import com.facebook.react.bridge.ReactApplicationContext;

import newsapi.NewsApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone would, with Robolectric as the host and the stub news API server in
 * place of the real one, and prints what it shows. Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NewsApiServer server = WidgetHost.startStubServer(app);
        // getSuperclass because the running application is the test host subclass, so its parent's
        // name is printed.
        System.out.println("== " + app.getClass().getSuperclass().getSimpleName() + " started, news API at " + server.url());
        for (NotificationChannel channel : app.getSystemService(NotificationManager.class).getNotificationChannels()) {
            System.out.println("channel " + channel.getId() + ": " + channel.getName());
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ReactApplicationContext react = main.getCurrentReactContext();
        System.out.println("main screen: React Native component " + main.getMainComponentName() + ", modules "
                + react.getNativeModule("CustomTabsModule").getName() + " and " + react.getNativeModule("OewaModule").getName());

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Views are rebuilt on every update, so the flipper is applied into the host view and gets
        // its adapter.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        int news = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_flipper_news);
        int zodiac = shadowOf(manager).createWidget(ZodiacWidgetProvider.class, R.layout.widget_zodiac_light);
        // Blocks until both models sit in the cache under their keys. Reading the widgets earlier
        // could show the loading page instead of data.
        WidgetHost.awaitCached("widgetModel");
        WidgetHost.awaitCached("widgetModelZodiac");

        // The flipper's factory yields one RemoteViews per page. Each is applied to a standalone
        // view to read its texts.
        RemoteViewsFactory factory = WidgetHost.flipperFactory(manager, news);
        for (int i = 0; i < factory.getCount(); i++) {
            View page = WidgetHost.pageViews(factory, i).apply(app, null);
            System.out.println("news widget page " + (i + 1) + ": [" + text(page, R.id.tvNewsRessort) + "] "
                    + text(page, R.id.tvNewsPretitle) + " - " + text(page, R.id.tvNewsTitle));
        }
        // The horoscope widget is a single view read straight from the manager, with no factory.
        View horoscope = shadowOf(manager).getViewFor(zodiac);
        System.out.println("horoscope widget: " + text(horoscope, R.id.tvZodiacName) + " - "
                + text(horoscope, R.id.tvZodiacTitle) + ": " + text(horoscope, R.id.tvZodiacText));
        // Stops the stub server after everything is printed.
        server.stop();
    }
}
