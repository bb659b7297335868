/*
 * Lets the user pick a zodiac sign for ZodiacWidgetProvider from a radio list of twelve signs.
 * Checking a button stores its id, 0 to 11, in the "widgetZodiac" preference. ZodiacWidgetProvider
 * later uses that value as an index into the fetched list of signs. A configure broadcast then
 * makes the provider redraw from its cache, and the activity closes.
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

public class WidgetZodiacSettingsActivity extends AppCompatActivity {
    private static final String TAG = "## " + WidgetZodiacSettingsActivity.class.getSimpleName();
    private RadioGroup rg;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_radio_zodiac);

        // Keys are list positions, not server ids: ZodiacWidgetProvider reads zodiacs.get(key), so
        // this order must match the order of signs in the response. For example, key 4 shows the
        // fifth entry of that list.
        Map<Integer, String> zodiacs = new LinkedHashMap<>();
        zodiacs.put(0, "Widder");
        zodiacs.put(1, "Stier");
        zodiacs.put(2, "Zwillinge");
        zodiacs.put(3, "Krebs");
        zodiacs.put(4, "Löwe");
        zodiacs.put(5, "Jungfrau");
        zodiacs.put(6, "Waage");
        zodiacs.put(7, "Skorpion");
        zodiacs.put(8, "Schütze");
        zodiacs.put(9, "Steinbock");
        zodiacs.put(10, "Wassermann");
        zodiacs.put(11, "Fische");

        rg = findViewById(R.id.radio_group);
        for (Map.Entry<Integer, String> entry : zodiacs.entrySet()) {
            RadioButton rb = new RadioButton(this);
            rb.setText(entry.getValue());
            rb.setTextSize(16f);
            rb.setId(entry.getKey());
            rg.addView(rb);
        }

        // The listener fires on the first check, so one choice closes the activity; no button
        // starts checked.
        rg.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            int childCount = radioGroup.getChildCount();
            for (int x = 0; x < childCount; x++) {
                RadioButton btn = (RadioButton) radioGroup.getChildAt(x);
                if (btn.getId() == checkedId) {

                    // Only the index changes, so the provider's configure branch redraws from
                    // cached data without a new fetch.
                    PrefManager.setPrefInt("widgetZodiac", btn.getId());

                    Intent intent = new Intent(this, ZodiacWidgetProvider.class);
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                    int[] ids = AppWidgetManager.getInstance(getApplication())
                            .getAppWidgetIds(new ComponentName(getApplication(), ZodiacWidgetProvider.class));
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                    sendBroadcast(intent);

                    finish();
                }
            }
        });

    }


}
