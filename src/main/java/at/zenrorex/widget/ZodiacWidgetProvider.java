/*
 * Shows one day's horoscope for a chosen sign in a widget. refresh puts today's date into the
 * GraphQL query, fetches the horoscope with Retrofit and caches it as JSON in "widgetModelZodiac";
 * redraw then rebuilds every widget through pushWidgetUpdate. pushWidgetUpdate fills the texts
 * from the cache for the sign index stored by WidgetZodiacSettingsActivity and pushes the views
 * right away. It pushes them again when Picasso delivers the sign's icon. Configure broadcasts
 * redraw from the cache only, and the settings button opens the sign picker.
 */
package at.zenrorex.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import at.zenrorex.MainApplication;
import at.zenrorex.R;
import at.zenrorex.widget.model.WidgetModel_Zodiac;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import krone.at.base.util.PrefManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ZodiacWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "## " + ZodiacWidgetProvider.class.getName();

    public static final String SETTINGS_ACTION = "ZODIAC_SETTINGS";
    /**
     * Reparsed from the preference for each widget in pushWidgetUpdate. While nothing is cached it
     * is null, and then only the settings button is wired.
     */
    private WidgetModel_Zodiac widgetModelZodiac;
    /**
     * Picasso holds targets only weakly, so each icon target is kept here until it is called.
     */
    private static final Set<Target> targets = new HashSet<>();
    public int height = 72;
    public int width = 220;

    private void pushWidgetUpdate(Context context) {
        ComponentName myWidget = new ComponentName(context, ZodiacWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int layoutId;


        // The night bits of the current configuration pick the layout; anything other than
        // night-yes, including undefined, uses the light layout.
        if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES) {
            Log.d(TAG, "isnight: false");
            layoutId = R.layout.widget_zodiac_light;
        } else {
            Log.d(TAG, "isnight: true");
            layoutId = R.layout.widget_zodiac_dark;
        }

        for (int id : manager.getAppWidgetIds(myWidget)) {
            final RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);

            widgetModelZodiac = new Gson().fromJson(PrefManager.getPrefString("widgetModelZodiac"), WidgetModel_Zodiac.class);

            if (widgetModelZodiac != null) {

                int zodiac = PrefManager.getPrefInt("widgetZodiac");
                // -1 is treated as no saved choice, so the first sign in the list is shown.
                if (zodiac == -1) {
                    zodiac = 0;
                }
                Log.d(TAG, "zodiac: " + zodiac);

                rv.setTextViewText(R.id.tvZodiacName, widgetModelZodiac.data.horoscope.zodiacs.get(zodiac).name);
                // The array from getContent() supplies the title from its first element and the
                // body text from its second.
                rv.setTextViewText(R.id.tvZodiacTitle, widgetModelZodiac.data.horoscope.zodiacs.get(zodiac).getContent()[0]);
                rv.setTextViewText(R.id.tvZodiacText, widgetModelZodiac.data.horoscope.zodiacs.get(zodiac).getContent()[1]);
                // The sign's path is appended to the custom-scheme prefix, together with the
                // horoscope utm_source query.
                rv.setOnClickPendingIntent(R.id.llZodiac, PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse("kronenative:/" + widgetModelZodiac.data.horoscope.zodiacs.get(zodiac).path + "?utm_source=krn_widget_horo")), 0));

                // The target captures this widget's rv and id. When the bitmap arrives, the same
                // views, now with the icon, are sent again as a full update.
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        targets.remove(this);
                        rv.setImageViewBitmap(R.id.ivZodiac, bitmap);

                        manager.updateAppWidget(id, rv);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        targets.remove(this);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                // The target is added before into() because Picasso may call onBitmapLoaded during
                // into() itself on a memory-cache hit. Each callback removes it again.
                targets.add(target);
                Picasso.get().load(widgetModelZodiac.data.horoscope.zodiacs.get(zodiac).icon).into(target);
            }

            //// Settings
            Intent buttonSettingsIntent = new Intent(context, ZodiacWidgetProvider.class);
            buttonSettingsIntent.setAction(SETTINGS_ACTION);
            buttonSettingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            PendingIntent buttonSettingsPendingIntent = PendingIntent.getBroadcast(context, 0, buttonSettingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.settings, buttonSettingsPendingIntent);

            // This immediate update shows the texts; the icon arrives through the target's later
            // update, or is already set if the bitmap came from the memory cache.
            manager.updateAppWidget(id, rv);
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

        if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(intent.getAction())) {
            // Sent by WidgetZodiacSettingsActivity. Only the sign index changed, so the views are
            // rebuilt from the cache without fetching.
            redraw(context);
        } else if (SETTINGS_ACTION.equals(intent.getAction())) {
            Intent i = new Intent(context, WidgetZodiacSettingsActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

        super.onReceive(context, intent);
    }

    // Called every update interval
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "widget onUpdate");
        refresh(context);
    }


    private void refresh(Context context) {
        Log.d(TAG, "widget refresh");

        // "custom_date" in the template becomes the current day formatted as year-month-day in the
        // default locale, so the cache holds one day until a later update fetches again.
        final String query = MainApplication.WIDGET_ZODIAC_GRAPHQL.replace("custom_date", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        Log.d(TAG, "url: "  + query);

        MainApplication.service.getWidgetZodiac(query).enqueue(new Callback<WidgetModel_Zodiac>() {
            @Override
            public void onResponse(Call<WidgetModel_Zodiac> call, Response<WidgetModel_Zodiac> response) {
                if (!response.isSuccessful()) {
                    // An unsuccessful response is passed to onFailure, which only logs, so the
                    // widgets keep showing the last cached horoscope.
                    onFailure(null, new Throwable("!response.isSuccess()"));
                    return;
                }

                // Stored as JSON so pushWidgetUpdate can rebuild from it on later configure
                // broadcasts without the network.
                PrefManager.setPrefString("widgetModelZodiac", new Gson().toJson(response.body()));

                redraw(context);
            }

            @Override
            public void onFailure(Call<WidgetModel_Zodiac> call, Throwable t) {
                Log.e(TAG, "ERROR: " + t.getLocalizedMessage(), t);
            }
        });
    }

    private void redraw(Context context) {
        pushWidgetUpdate(context);
    }

}
