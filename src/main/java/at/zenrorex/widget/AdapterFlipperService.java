/*
 * Supplies the pages of the news widget's flipper. The host binds this service with the intent
 * built in WidgetProvider.pushWidgetUpdate and gets a ViewFactory from it. The factory reads the
 * feed that WidgetProvider.refresh caches as JSON under the "widgetModel" preference. It turns
 * each post into a page with titles, a section name, a three-dot position indicator, an image and
 * a fill-in click intent. The host calls onDataSetChanged before getCount and getViewAt, so the
 * parsed model and the loading flag are set in that order; when the cache is empty a single
 * loading page is shown.
 */
package at.zenrorex.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import at.zenrorex.R;
import at.zenrorex.widget.model.WidgetModel_News;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import krone.at.base.util.PrefManager;

public class AdapterFlipperService extends RemoteViewsService {
    private final static String TAG = "## " + AdapterFlipperService.class.getSimpleName();

    /**
     * Set by getCount and read by getViewAt, so getCount must run before getViewAt for pages to
     * leave the loading layout. It lives on the service, so every factory of this service instance
     * shares it.
     */
    private boolean loading = true;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Log.d(TAG, "onGetViewFactory()");
        return new ViewFactory(intent);
    }

    /**
     * Parsed feed, replaced on each onDataSetChanged. It is null while the preference is unset or
     * cleared, and getCount turns that into one loading page. It is held on the service, so every
     * factory of this instance sees the model parsed last.
     */
    private WidgetModel_News widgetModel;


    private class ViewFactory implements RemoteViewsFactory {
        private int mInstanceId = 0;
        private int layoutId = 0;

        /**
         * Both values come from the extras WidgetProvider puts on the service intent. A missing
         * layout extra falls back to the small item layout.
         */
        public ViewFactory(Intent intent) {
            mInstanceId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            layoutId = intent.getIntExtra("LAYOUT_ID", R.layout.widget_flipper_news_item_small);
        }

        @Override
        public void onCreate() {
            Log.i(TAG, "onCreate()");
        }

        @Override
        public void onDataSetChanged() {
            Log.i(TAG, "onDataSetChanged()");

            // Gson returns null for a null string. After the provider clears the preference on a
            // configure broadcast, the model stays null until a later successful fetch stores
            // fresh JSON.
            widgetModel = new Gson().fromJson(PrefManager.getPrefString("widgetModel"), WidgetModel_News.class);

        }

        @Override
        public void onDestroy() {
            Log.i(TAG, "onDestroy()");
        }

        @Override
        public int getCount() {
            Log.i(TAG, "getCount() " + (widgetModel == null ? 0 : widgetModel.data.ressort.data.positioned_elements.posts.size()));

            // An empty cache still reports one item so the flipper has a page to show, and
            // getViewAt fills that page with the loading layout.
            if (widgetModel == null) {
                loading = true;
                return 1;
            } else {
                loading = false;
                return widgetModel.data.ressort.data.positioned_elements.posts.size();
            }
        }

        @Override
        public RemoteViews getViewAt(int position) {

            if (loading) {
                return new RemoteViews(getPackageName(), R.layout.widget_loading_view);
            }

            // The provider chose layoutId from the widget's minimum height: the small item layout
            // below 100, the big one otherwise.
            RemoteViews rv = new RemoteViews(getPackageName(), layoutId);

            // Presenter
            String pretitle;
            String title;
            // The presenter texts are used when non-empty; an empty string selects the post's
            // plain pretitle or title instead.
            String presenter_pretitle = widgetModel.data.ressort.data.positioned_elements.posts.get(position).data.presenter_pretitle;
            String presenter_title = widgetModel.data.ressort.data.positioned_elements.posts.get(position).data.presenter_title;
            if (presenter_pretitle.isEmpty()) {
                // Puffer
                pretitle = widgetModel.data.ressort.data.positioned_elements.posts.get(position).data.pretitle;
            } else {
                pretitle = presenter_pretitle;
            }
            if (presenter_title.isEmpty()) {
                // Puffer
                title = widgetModel.data.ressort.data.positioned_elements.posts.get(position).data.title;
            } else {
                title = presenter_title;
            }
            rv.setTextViewText(R.id.tvNewsPretitle, pretitle);
            rv.setTextViewText(R.id.tvNewsTitle, title);
            // The section label is the title of the post's first listed section.
            rv.setTextViewText(R.id.tvNewsRessort, widgetModel.data.ressort.data.positioned_elements.posts.get(position).data.ressorts.get(0).data.title);

            // Positions 1 and 2 light the second and third dot. Position 0, and any position above
            // 2, falls to default and lights the first dot; a post at position 3 shows the first
            // dot lit.
            switch (position) {
                default:
                    rv.setImageViewResource(R.id.ivNews1, R.drawable.widget_indicator_active);
                    rv.setImageViewResource(R.id.ivNews2, R.drawable.widget_indicator_inactive);
                    rv.setImageViewResource(R.id.ivNews3, R.drawable.widget_indicator_inactive);
                    break;
                case 1:
                    rv.setImageViewResource(R.id.ivNews1, R.drawable.widget_indicator_inactive);
                    rv.setImageViewResource(R.id.ivNews2, R.drawable.widget_indicator_active);
                    rv.setImageViewResource(R.id.ivNews3, R.drawable.widget_indicator_inactive);
                    break;
                case 2:
                    rv.setImageViewResource(R.id.ivNews1, R.drawable.widget_indicator_inactive);
                    rv.setImageViewResource(R.id.ivNews2, R.drawable.widget_indicator_inactive);
                    rv.setImageViewResource(R.id.ivNews3, R.drawable.widget_indicator_active);
                    break;
            }


            try {
                // Picasso's get() loads synchronously on the factory's calling thread, so the page
                // is returned only after the download ends. On IOException the page is still
                // returned, just without the collage bitmap.
                Bitmap bitmap = Picasso.get().load(widgetModel.data.ressort.data.positioned_elements.posts.get(position).data.featured_images.get(0).data.media_details.sizes.image_470x301.source_url).get();
                rv.setImageViewBitmap(R.id.ivNewsCollage, bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A post id of 42 gives a custom-scheme URI with 42 as host and the krn_widget
            // utm_source query. This fill-in intent is merged into the PendingIntent template that
            // WidgetProvider sets on the flipper, so tapping the image sends it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kronenativesport://" + widgetModel.data.ressort.data.positioned_elements.posts.get(position).data.id + "?utm_source=krn_widget"));
            intent.setPackage("at.zenrorex");
            rv.setOnClickFillInIntent(R.id.ivNewsCollage, intent);

            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            Log.i(TAG, "getLoadingView()");
            return new RemoteViews(getPackageName(), R.layout.widget_loading_view);
        }

        @Override
        public int getViewTypeCount() {
            Log.i(TAG, "getViewTypeCount()");
            // Two view types: the loading layout and the item layout named by layoutId.
            return 2;
        }

        @Override
        public long getItemId(int position) {
            Log.i(TAG, "getItemId()");
            // Ids are just positions and hasStableIds reports false, so the host does not match
            // pages across data changes by id.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            Log.i(TAG, "hasStableIds()");
            return false;
        }
    }
}
