/*
 * Drives the news flipper widget. It fetches a section feed with Retrofit, caches it as JSON in
 * the "widgetModel" preference, and shows it through AdapterFlipperService. refresh downloads and
 * stores the feed, then calls redraw. redraw either rebuilds every widget in pushWidgetUpdate or
 * only tells the host the flipper's data changed, so the service factory rereads the cache. Clicks
 * on the next, previous and settings buttons, and the configure broadcast from
 * WidgetSettingsActivity, all come back through onReceive.
 */
package at.zenrorex.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import at.zenrorex.MainActivity;
import at.zenrorex.MainApplication;
import at.zenrorex.R;
import at.zenrorex.widget.model.WidgetModel_News;

import com.google.gson.Gson;

import krone.at.base.util.PrefManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WidgetProvider extends AppWidgetProvider {
    private static final String TAG = "## " + WidgetProvider.class.getName();

    public static final String NEXT_ACTION = "NEXT";
    public static final String PREV_ACTION = "PREV";
    public static final String SETTINGS_ACTION = "SETTINGS";
    /**
     * Overwritten for each widget in pushWidgetUpdate, so after a pass they hold the minimum size
     * of the last widget handled; only height feeds the layout choice.
     */
    public int height = 72;
    public int width = 220;

    private void pushWidgetUpdate(Context context) {
        ComponentName myWidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // One call covers every placed instance of this provider, and each widget id gets its own
        // RemoteViews and service intent.
        for (int widgetId : manager.getAppWidgetIds(myWidget)) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_flipper_news);

            Bundle options = manager.getAppWidgetOptions(widgetId);
            // The options report minimum sizes in dp, and a missing key reads as 0, which picks
            // the small layout. A height of 72 gives the small item layout; 110 gives the big one.
            height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            Log.d(TAG, "widget dimen: " + width + " x " + height);

            //// Widget Adapter
            Intent serviceIntent = new Intent(context, AdapterFlipperService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            if (height < 100) {
                serviceIntent.putExtra("LAYOUT_ID", R.layout.widget_flipper_news_item_small);
            } else {
                serviceIntent.putExtra("LAYOUT_ID", R.layout.widget_flipper_news_item_big);
            }
            // Intents that differ only in extras compare as equal. Encoding the intent, with its
            // widget id and layout extras, into its own data URI keeps the host from reusing one
            // factory for different widgets.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            rv.setRemoteAdapter(R.id.page_flipper, serviceIntent);
            // This is the template that the per-page fill-in intents from AdapterFlipperService
            // are merged into; request code 0 is shared by all widgets.
            rv.setPendingIntentTemplate(R.id.page_flipper, PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

            //// Navigation
            // Next Click
            Intent buttonNextIntent = new Intent(context, WidgetProvider.class);
            buttonNextIntent.setAction(NEXT_ACTION);
            buttonNextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // PendingIntents are matched on component, action and request code, not extras. The
            // widget id as request code gives each widget its own PendingIntent, carrying its id.
            PendingIntent buttonNextPendingIntent = PendingIntent.getBroadcast(context, widgetId, buttonNextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.next, buttonNextPendingIntent);
            // Prev Click
            Intent buttonPrevIntent = new Intent(context, WidgetProvider.class);
            buttonPrevIntent.setAction(PREV_ACTION);
            buttonPrevIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            PendingIntent buttonPrevPendingIntent = PendingIntent.getBroadcast(context, widgetId, buttonPrevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.prev, buttonPrevPendingIntent);

            //// Settings
            Intent buttonSettingsIntent = new Intent(context, WidgetProvider.class);
            buttonSettingsIntent.setAction(SETTINGS_ACTION);
            buttonSettingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // With request code 0, every widget shares this PendingIntent, and FLAG_UPDATE_CURRENT
            // leaves it with the extras of the last widget built. The settings branch of onReceive
            // does not read the id.
            PendingIntent buttonSettingsPendingIntent = PendingIntent.getBroadcast(context, 0, buttonSettingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.settings, buttonSettingsPendingIntent);

            // A full update replaces everything previously set for this widget id.
            manager.updateAppWidget(widgetId, rv);
        }
    }

    @Override
    public void onEnabled(Context context) {
        Log.d(TAG, "widget onEnabled");
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "widget onDisabled");
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "widget onReceive " + intent.getAction());

        // Sent by WidgetSettingsActivity after a new section is chosen. Clearing the cache and
        // then redrawing with updateOnly makes the factory read null and show one loading page.
        // refresh then fetches the new section and notifies the flipper again on success.
        if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent.getAction())) {
            PrefManager.setPrefString("widgetModel", null);
            redraw(context, true);
            refresh(context, true);

        } else if (NEXT_ACTION.equals(intent.getAction())) {
            // A partial update carrying only the showNext action moves the flipper one page and
            // keeps the widget's other views. It targets the widget id carried by the button's
            // PendingIntent.
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_flipper_news);
            rv.showNext(R.id.page_flipper);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Widget id from the button's intent, INVALID_APPWIDGET_ID when the extra is missing.
            appWidgetManager.partiallyUpdateAppWidget(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID), rv);
        } else if (PREV_ACTION.equals(intent.getAction())) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_flipper_news);
            // Mirrors the next branch but moves the flipper back one page.
            rv.showPrevious(R.id.page_flipper);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.partiallyUpdateAppWidget(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID), rv);
        } else if (SETTINGS_ACTION.equals(intent.getAction())) {
            Intent i = new Intent(context, WidgetSettingsActivity.class);
            // The activity is started from a broadcast receiver context, which needs NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

        // The super call still runs for every action, so the standard widget broadcasts reach
        // onUpdate, onEnabled and the other callbacks.
        super.onReceive(context, intent);
    }

    // Called every update interval
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "widget onUpdate");
        // Nothing is drawn here directly. pushWidgetUpdate rebuilds the views only after the fetch
        // succeeds, and a failed fetch leaves the widgets as they were.
        refresh(context, false);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize can cross the 100 dp height threshold, so every widget is rebuilt to pick the
        // matching item layout.
        pushWidgetUpdate(context);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }


    /**
     * updateOnly true means the views already exist and only the flipper data is reloaded after
     * the fetch; false means a full rebuild.
     */
    private void refresh(Context context, boolean updateOnly) {
        Log.d(TAG, "widget refresh");

        int id = PrefManager.getPrefInt("widgetRessort");
        // -1 is treated as no saved choice and replaced by section 989, one of the ids offered in
        // WidgetSettingsActivity.
        if (id==-1) {
            id = 989;
        }
        Log.d(TAG, "ressort: " + id);

        // WIDGET_GRAPHQL holds a placeholder id of 863, swapped here. For id 28 the text becomes
        // "ressort(id:%2028". limit 3 matches the three indicator dots.
        String query = MainApplication.WIDGET_GRAPHQL.replace("ressort(id:%20863", "ressort(id:%20" + id);

        // enqueue runs the request off the calling thread and delivers the callbacks later, so
        // refresh returns before any data is stored.
        MainApplication.service.getWidget(query).enqueue(new Callback<WidgetModel_News>() {
            @Override
            public void onResponse(Call<WidgetModel_News> call, Response<WidgetModel_News> response) {
                if (!response.isSuccessful()) {
                    // An unsuccessful response is passed to onFailure with a null call, which only
                    // logs; the cache and the widgets stay unchanged.
                    onFailure(null, new Throwable("!response.isSuccess()"));
                    return;
                }

                // The body is serialized back to JSON so that AdapterFlipperService can parse it
                // again with Gson in onDataSetChanged.
                PrefManager.setPrefString("widgetModel", new Gson().toJson(response.body()));

                redraw(context, updateOnly);
            }

            @Override
            public void onFailure(Call<WidgetModel_News> call, Throwable t) {
                Log.e(TAG, "ERROR: " + t.getLocalizedMessage(), t);
            }
        });

    }

    /**
     * In the updateOnly branch, notifyAppWidgetViewDataChanged makes the host call the factory's
     * onDataSetChanged for the flipper in every widget of this provider, without resending layouts
     * or buttons.
     */
    private void redraw(Context context, boolean updateOnly) {
        if (updateOnly) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, WidgetProvider.class);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(componentName), R.id.page_flipper);
        } else {
            pushWidgetUpdate(context);
        }
    }
}
