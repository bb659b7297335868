/*
 * Tests the news flipper widget against the stub API set up by WidgetHost. A placed widget fetches
 * the default ressort, and its pages come from the flipper's RemoteViewsFactory, applied to real
 * views. Assertions read texts, indicator drawables, the collage bitmap and the tap's fill-in
 * intent. Further cases cover resizing to the big item layout, the loading page when no model
 * exists, and the settings picker refetching a chosen ressort. Partial updates from next and
 * previous, and a read timeout against a server that never answers, are covered too.
 */
package at.zenrorex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import at.zenrorex.MainApplication;
import at.zenrorex.R;
import at.zenrorex.interfaces.RestInterface;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import krone.at.base.util.PrefManager;
import krone.at.base.util.RestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The Config installs ShadowPartialUpdates for every test here, so partial updates actually reach
 * the widget's view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewsWidgetTest.ShadowPartialUpdates.class)
public class NewsWidgetTest extends WidgetHost {
    /** The launcher's part of a partial update: the actions are applied onto the widget's view. */
    @Implements(AppWidgetManager.class)
    public static class ShadowPartialUpdates extends ShadowAppWidgetManager {
        /**
         * Widget ids in call order. The list is static and shared by all tests, so a test must
         * clear it before asserting on it.
         */
        static final List<Integer> updated = new ArrayList<>();

        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Records the id, then reapplies the actions onto the existing view instead of
            // inflating a new one, so listeners and the adapter stay in place.
            updated.add(appWidgetId);
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    @Before
    public void recreateWidgetViewsOnUpdate() {
        // The flipper gets its adapter only when applied into the widget's host view.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
    }

    private int placeWidget() throws Exception {
        // Creating the widget runs the provider's update. awaitCached then waits for the fetched
        // model, so pages hold data.
        int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_flipper_news);
        awaitCached("widgetModel");
        return id;
    }

    private RemoteViewsFactory factory(int widgetId) {
        return flipperFactory(manager, widgetId);
    }

    private View page(int widgetId, int position) throws Exception {
        // Applies the page's RemoteViews with a null parent, giving a standalone view tree to
        // inspect.
        return pageViews(factory(widgetId), position).apply(app, null);
    }

    /** The intent a tap on the page's image fills into the widget's template. */
    private static Intent fillInIntent(RemoteViews views) throws Exception {
        // mActions is RemoteViews' private action list, and mFillIntent the fill-in intent inside
        // a RemoteResponse. The first SetOnClickResponse found supplies the intent, and null means
        // the page has none.
        Field actions = RemoteViews.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        Field fillIn = RemoteViews.RemoteResponse.class.getDeclaredField("mFillIntent");
        fillIn.setAccessible(true);
        for (Object action : (List<?>) actions.get(views)) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")) {
                Field response = action.getClass().getDeclaredField("mResponse");
                response.setAccessible(true);
                return (Intent) fillIn.get(response.get(action));
            }
        }
        return null;
    }

    private static int resource(View page, int id) {
        // The drawable's shadow remembers the resource it was created from, so indicator images
        // compare by resource id.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Resizes the widget as the launcher does: new options, then the provider is told. */
    private void resize(int id, int minHeight) {
        Bundle options = new Bundle();
        // Only the min height is set. 120 is enough to switch pages to the big item layout.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight);
        manager.updateAppWidgetOptions(id, options);
        // The broadcast is addressed explicitly to WidgetProvider. Idling the main looper delivers
        // it.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setComponent(new ComponentName(app, WidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void placedWidgetShowsPostsOfDefaultRessort() throws Exception {
        int id = placeWidget();
        View page = page(id, 0);
        // Expected values are the stub server's first post in the default ressort.
        assertEquals("Bundesliga", text(page, R.id.tvNewsPretitle));
        assertEquals("Spannung bis zur letzten Minute", text(page, R.id.tvNewsTitle));
        assertEquals("Sport", text(page, R.id.tvNewsRessort));
        // Page 0 shows the first dot active and the second inactive. On page 1 the second dot is
        // active.
        assertEquals(R.drawable.widget_indicator_active, resource(page, R.id.ivNews1));
        assertEquals(R.drawable.widget_indicator_inactive, resource(page, R.id.ivNews2));
        // The collage must hold a loaded bitmap.
        assertTrue(((ImageView) page.findViewById(R.id.ivNewsCollage)).getDrawable() instanceof BitmapDrawable);
        Intent tap = fillInIntent(pageViews(factory(id), 0));
        assertEquals("kronenativesport://98901?utm_source=krn_widget", tap.getDataString());
        assertEquals("at.zenrorex", tap.getPackage());
    }

    @Test
    public void pagesWithoutPresenterTextsShowPlainOnes() throws Exception {
        // Page 1's post lacks presenter texts, so plain pretitle and title are shown.
        View page = page(placeWidget(), 1);
        assertEquals("Ski", text(page, R.id.tvNewsPretitle));
        assertEquals("Doppelsieg in der Abfahrt", text(page, R.id.tvNewsTitle));
        assertEquals(R.drawable.widget_indicator_active, resource(page, R.id.ivNews2));
    }

    @Test
    public void tallWidgetGetsBigItemsAfterResize() throws Exception {
        int id = placeWidget();
        // Without options the widget counts as short and pages use the small layout. After
        // resizing to min height 120, the same page uses the big one.
        assertEquals(R.layout.widget_flipper_news_item_small, pageViews(factory(id), 0).getLayoutId());
        resize(id, 120);
        assertEquals(R.layout.widget_flipper_news_item_big, pageViews(factory(id), 0).getLayoutId());
    }

    @Test
    public void withoutModelTheFlipperShowsLoading() throws Exception {
        // Stopping the stub server first means no model can be fetched for this widget.
        server.stop();
        int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_flipper_news);
        resize(id, 72);
        RemoteViewsFactory factory = factory(id);
        // With no model the factory reports exactly one page, and that page is the loading view.
        assertEquals(1, factory.getCount());
        assertEquals(R.layout.widget_loading_view, pageViews(factory, 0).getLayoutId());
    }

    @Test
    public void settingsButtonOpensPickerThatRefetchesChosenRessort() throws Exception {
        int id = placeWidget();
        // Clicking settings fires its intent, and idling lets the activity start be recorded.
        shadowOf(manager).getViewFor(id).findViewById(R.id.settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetSettingsActivity.class.getName(), settings.getComponent().getClassName());
        WidgetSettingsActivity activity = Robolectric.buildActivity(WidgetSettingsActivity.class, settings).setup().get();
        ((RadioGroup) activity.findViewById(R.id.radio_group)).check(305);
        assertEquals(305, PrefManager.getPrefInt("widgetRessort"));
        assertTrue(activity.isFinishing());
        // Idling runs what the choice triggered, and the refetched model is awaited before the
        // page is read again.
        shadowOf(Looper.getMainLooper()).idle();
        awaitCached("widgetModel");
        assertEquals("Politik", text(page(id, 0), R.id.tvNewsRessort));
    }

    @Test
    public void nextAndPreviousFlipOnlyTheTappedWidgetAndKeepItsViews() throws Exception {
        // Two widgets, so an update sent to the wrong id, or to both, would show up in the
        // recorded list.
        int[] ids = shadowOf(manager).createWidgets(WidgetProvider.class, R.layout.widget_flipper_news, 2);
        awaitCached("widgetModel");
        // Cleared after placement, so only the button clicks below are counted.
        ShadowPartialUpdates.updated.clear();
        for (int button : new int[]{R.id.next, R.id.prev}) {
            shadowOf(manager).getViewFor(ids[0]).findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly two partial updates, one per click, both for the tapped widget.
        assertEquals(List.of(ids[0], ids[0]), ShadowPartialUpdates.updated);
        View widget = shadowOf(manager).getViewFor(ids[0]);
        // Because the actions were reapplied rather than the view rebuilt, the flipper keeps its
        // adapter and settings keeps its click listener.
        assertNotNull(((AdapterViewFlipper) widget.findViewById(R.id.page_flipper)).getAdapter());
        assertTrue(widget.findViewById(R.id.settings).hasOnClickListeners());
    }

    @Test
    public void fetchFromServerThatNeverAnswersFailsWithinSeconds() throws Exception {
        // A bound socket that never accepts: the connection completes through the backlog of 50,
        // but no bytes ever come back. Only a read timeout can end the call, and the socket closes
        // after the block.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Replaces the shared service with one aimed at the silent port before the widget is
            // placed, so its fetch goes there.
            MainApplication.service = new RestManager().initialize(app, "http://127.0.0.1:" + silent.getLocalPort() + "/", null, RestInterface.class);
            shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_flipper_news);
            String tag = "## " + WidgetProvider.class.getName();
            // Waits until the provider logs any entry carrying a throwable, then requires one of
            // them to be a SocketTimeoutException.
            await(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.throwable != null));
            assertTrue(ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.throwable instanceof SocketTimeoutException));
        }
    }
}
