/*
 * Turns a push payload into a posted Android notification. createNotification takes the title,
 * text and tap intent from the payload's story data when a category is set, or from the plain
 * title and body otherwise, and keeps them in fields. showNotificationMessage then reads those
 * fields to build a normal notification and a messaging-style one for car mode, and posts
 * whichever fits the current UI mode. When the story has a picture, an AsyncTask downloads it and
 * posting waits for that task. Each instance holds the state of one push, and NotificationExtender
 * makes a new one for every push.
 */
package at.zenrorex;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import krone.at.base.util.ToolManager;

import org.json.JSONObject;

public class NotificationBuilder {
    private static final String TAG = "## " + NotificationBuilder.class.getName();

    private Context context;
    private String title = "";
    private String message = "";
    /**
     * Tap target; createNotification sets it before showNotificationMessage adds flags to it and
     * wraps it.
     */
    private Intent resultIntent = null;
    private Bitmap largeIcon;
    private String defaultTitle = "";
    private String defaultBody = "";

    /**
     * Builder on the "kmm_breaking" channel, made fresh on each createNotification call and shared
     * with the download task's callbacks.
     */
    private NotificationCompat.Builder mBuilder;

    public NotificationBuilder (Context c) {
        context = c;
    }

    /**
     * Returns true on every path, including after a caught exception, so the result does not show
     * whether anything was posted.
     */
    @SuppressLint("StaticFieldLeak")
    public boolean createNotification(JSONObject push, String apiTitle, String apiBody){
        defaultTitle = apiTitle;
        defaultBody = apiBody;

        mBuilder = new NotificationCompat.Builder(context, "kmm_breaking");

        try {
            Log.d(TAG, "Push received: " + push.toString());

            // optString gives "" when the key is absent, so a payload without a category falls to
            // the default-text branch.
            String category = push.optString("category");
            if (!category.isEmpty()) {
                String objectID =  push.optLong("obj_id") + "";
                String externalUrl = push.optString("ext_url");
                if (category.equalsIgnoreCase("story")) {
                    resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("kronenativesport://" + objectID + "?utm_source=krn_push"));
                } else if (category.equalsIgnoreCase("link")) {
                    // ext_url is put after the scheme without any encoding.
                    resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("kronenativesport://" + externalUrl));
                }


                // getJSONObject and getString throw JSONException when story, vorleger or titel is
                // missing; the catch below logs it. fromHtml turns the HTML into plain text.
                title = ToolManager.fromHtml(push.getJSONObject("story").getString("vorleger")).toString();
                message = ToolManager.fromHtml(push.getJSONObject("story").getString("titel")).toString();

                // setPackage limits resolution to this app, so the deep link cannot open in
                // another app.
                resultIntent.setPackage("at.zenrorex");
                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_sport_launcher);
                // getDimension returns pixels as a float, and the cast cuts off the fraction; the
                // launcher icon is scaled to the size the system uses for large icons.
                int largeIconHeight = (int)context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
                int largeIconWidth = (int)context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
                largeIcon = Bitmap.createScaledBitmap(largeIcon, largeIconWidth, largeIconHeight, false);


                if (push.getJSONObject("story").has("pic"))  {

                    String picUrl = push.getJSONObject("story").getString("pic");

                    // The string "false" counts as having no picture, the same as an empty value.
                    if (!picUrl.isEmpty() && !picUrl.equals("false")) {

                        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();

                        URL pic = new URL(picUrl);

                        // The download runs on a background thread because network access on the
                        // main thread throws NetworkOnMainThreadException; onPostExecute then runs
                        // on the main thread.
                        AsyncTask<URL, Void, Bitmap> bitmapAsyncTask = new AsyncTask<URL, Void, Bitmap>() {

                            @Override
                            protected Bitmap doInBackground(URL... urls) {
                                // The captured pic is used and the urls argument is not, which is
                                // why execute is called with no arguments.
                                try (InputStream iStream = pic.openConnection().getInputStream()) {
                                    return BitmapFactory.decodeStream(iStream);
                                } catch (Exception e) {
                                    Log.e(TAG, "Bitmap failed: " + e.getLocalizedMessage(), e);
                                    showNotificationMessage(mBuilder, resultIntent);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Bitmap result) {

                                // The expanded view shows the title, the message, the small icon
                                // and the downloaded picture; result is null after a failed
                                // download.
                                notiStyle.setSummaryText(message)
                                        .setBigContentTitle(title)
                                        .bigLargeIcon(largeIcon)
                                        .bigPicture(result);

                                mBuilder.setStyle(notiStyle);

                                showNotificationMessage(mBuilder, resultIntent);
                            }
                        };
                        bitmapAsyncTask.execute();
                    } else {
                        showNotificationMessage(mBuilder, resultIntent);
                    }

                } else {
                    showNotificationMessage(mBuilder, resultIntent);
                }
            } else if (!defaultTitle.equals("") && !defaultBody.equals("")) {
                title = ToolManager.fromHtml(defaultTitle).toString();
                message = ToolManager.fromHtml(defaultBody).toString();
                resultIntent = new Intent(context, MainActivity.class);

                showNotificationMessage(mBuilder, resultIntent);
            }
        } catch (Exception e) {
            Log.e(TAG, "Push error: " + e.getLocalizedMessage(), e);
            return true;
        }
        return true;
    }

    private void showNotificationMessage(NotificationCompat.Builder mBuilder, Intent resultIntent) {
        // NEW_TASK is needed because context may not be an activity; CLEAR_TOP brings an already
        // running MainActivity to the front.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_CANCEL_CURRENT, any earlier PendingIntent matching this
        // intent is cancelled and replaced by this one.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        // Custom collapsed layout that shows the title and message in the push_story views.
        RemoteViews smallNotification = new RemoteViews(context.getPackageName(), R.layout.push_story);
        smallNotification.setTextViewText(R.id.tvPushStoryTitle, title);

        smallNotification.setTextViewText(R.id.tvPushStoryContent, message);

        mBuilder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
        mBuilder.setColor(ContextCompat.getColor(context, R.color.kmm));
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setContent(smallNotification);
        mBuilder.setLights(Color.RED, 500, 2000); //not supported in android sdk 26+
        NotificationManager mNotificationManager  =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // check if running on Android Auto
        Person person = new Person.Builder()
                .setName("Newsportal")
                .build();

        // The car message joins title and text, so "Goal" and "2:1" become "Goal. 2:1".
        NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(person)
                .addMessage(new NotificationCompat.MessagingStyle.Message(title + ". " + message, System.currentTimeMillis(), person));

        // Built on "importance_high" so it can appear as heads-up; mBuilder stays on
        // "kmm_breaking".
        NotificationCompat.Builder carBuilder = new NotificationCompat.Builder(context, "importance_high");
        carBuilder.setStyle(messagingStyle)
                    .setShowWhen(true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_round))
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setAutoCancel(true)
                    .setColor(context.getResources().getColor(R.color.bg))
                    .addAction(new NotificationCompat.Action.Builder(R.drawable.ic_stat_onesignal_default, "read", resultPendingIntent)
                            .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_MARK_AS_READ)
                            .setShowsUserInterface(false)
                            .build())
                    .addAction(new NotificationCompat.Action.Builder(R.drawable.ic_stat_onesignal_default, "reply", resultPendingIntent)
                            .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
                            .setShowsUserInterface(false)
                            .addRemoteInput(new RemoteInput.Builder("input").build())
                            .build());

        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Without a UiModeManager the normal notification is posted.
        if (uiModeManager != null) {
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {
                Log.d(TAG, "Running in Car mode");

                mNotificationManager.notify(createID(), carBuilder.build());
            } else {
                Log.d(TAG, "Running on a non-Car mode");
                mNotificationManager.notify(createID(), mBuilder.build());
            }
        } else {
            mNotificationManager.notify(createID(), mBuilder.build());
        }
    }

    /**
     * Builds the ID from day of month and time: the 5th at 14:03:07 gives "05140307", so 5140307;
     * the largest, "31235959", fits in an int. A second notification in the same second reuses the
     * ID and replaces the first.
     */
    private int createID(){
        Date now = new Date();
        @SuppressLint("SimpleDateFormat") String id = new SimpleDateFormat("ddHHmmss",  Locale.GERMAN).format(now);
        return Integer.parseInt(id);
    }
}
