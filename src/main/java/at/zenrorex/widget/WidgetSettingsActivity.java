/*
 * Lets the user pick the news section for the flipper widget from a radio list and passes the
 * choice to WidgetProvider. Each radio button's view id is the section id. Checking one stores
 * that id in the "widgetRessort" preference, sends ACTION_APPWIDGET_CONFIGURE to WidgetProvider
 * with all its widget ids, and closes the activity.
 */
package at.zenrorex.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import at.zenrorex.R;

import java.util.LinkedHashMap;
import java.util.Map;

import krone.at.base.util.PrefManager;

public class WidgetSettingsActivity extends AppCompatActivity {
    private static final String TAG = "## " + WidgetSettingsActivity.class.getSimpleName();
    private RadioGroup rg;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_radio_news);

        // The LinkedHashMap's insertion order is the order the buttons appear. Each key serves
        // both as the view id and as the id WidgetProvider.refresh puts into the query.
        Map<Integer, String> ressorts = new LinkedHashMap<>();
        ressorts.put(863, "Top News");
        ressorts.put(28, "Nachrichten");
        ressorts.put(102, "Österreich");
        ressorts.put(305, "Politik");
        ressorts.put(989, "Sport");

        rg = findViewById(R.id.radio_group);
        for (Map.Entry<Integer, String> entry : ressorts.entrySet()) {
            RadioButton rb = new RadioButton(this);
            rb.setText(entry.getValue());
            rb.setTextSize(16f);
            rb.setId(entry.getKey());
            rg.addView(rb);
        }

        // The listener fires on the first check, so the activity closes after one choice. No
        // button starts checked, not even the one saved before.
        rg.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            int childCount = radioGroup.getChildCount();
            for (int x = 0; x < childCount; x++) {
                // The child found here has checkedId as its id, so the stored value is the checked
                // button's section id.
                RadioButton btn = (RadioButton) radioGroup.getChildAt(x);
                if (btn.getId() == checkedId) {
                    PrefManager.setPrefInt("widgetRessort", btn.getId());

                    Intent intent = new Intent(this, WidgetProvider.class);
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                    int[] ids = AppWidgetManager.getInstance(getApplication())
                            .getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                    sendBroadcast(intent);

                    finish();
                }
            }
        });

    }


}
