/*
 * Checks the zodiac widget under Robolectric. Each placed widget's provider fetches the horoscope
 * from the stub news API server that WidgetHost starts, and the test waits until the answer is
 * cached under widgetModelZodiac before it reads the widget's views. The tests check the shown
 * sign, title and text, the background, the tap and settings intents, the sign picker and the sign
 * icon. The last test checks the model's HTML split alone, with no widget or server.
 */
package at.zenrorex.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import at.zenrorex.R;
import at.zenrorex.widget.model.WidgetModel_Zodiac;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import krone.at.base.util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZodiacWidgetTest extends WidgetHost {
    private View placeWidget() throws Exception {
        int id = shadowOf(manager).createWidget(ZodiacWidgetProvider.class, R.layout.widget_zodiac_light);
        awaitCached("widgetModelZodiac");
        return shadowOf(manager).getViewFor(id);
    }

    @Test
    public void placedWidgetShowsTodaysHoroscopeOfFirstSign() throws Exception {
        View widget = placeWidget();
        // The stub server writes the queried day in parentheses after the title, so this matches
        // only if the widget asks for today's date in yyyy-MM-dd form.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        assertEquals("Widder", text(widget, R.id.tvZodiacName));
        assertEquals("Mut zahlt sich aus (" + today + ")", text(widget, R.id.tvZodiacTitle));
        assertEquals("Ein neues Projekt gelingt, wenn Sie früh beginnen.", text(widget, R.id.tvZodiacText));
        assertEquals(app.getColor(R.color.widget_light_bg), ((ColorDrawable) widget.getBackground()).getColor());
        widget.findViewById(R.id.llZodiac).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals("kronenative://horoskop/widder?utm_source=krn_widget_horo", tap.getDataString());
    }

    @Test
    public void signIconArrivesAfterGarbageCollection() throws Exception {
        View widget = placeWidget();
        // A collection runs before the icon is waited for, and the icon must still arrive
        // afterwards, within the ten seconds that await allows.
        System.gc();
        ImageView icon = widget.findViewById(R.id.ivZodiac);
        await(() -> icon.getDrawable() != null);
        // The stub server answers every /images/ path with image.png, so a bitmap is expected.
        assertTrue(icon.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void settingsButtonOpensPickerAndPickedSignIsShown() throws Exception {
        // This is set before the widget is placed, so its first update is expected to show the
        // twelfth sign.
        PrefManager.setPrefInt("widgetZodiac", 11);
        View widget = placeWidget();
        assertEquals("Fische", text(widget, R.id.tvZodiacName));
        widget.findViewById(R.id.settings).performClick();
        // Idling runs any work the click posted, before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetZodiacSettingsActivity.class.getName(), settings.getComponent().getClassName());
        WidgetZodiacSettingsActivity activity = Robolectric.buildActivity(WidgetZodiacSettingsActivity.class, settings).setup().get();
        RadioGroup signs = activity.findViewById(R.id.radio_group);
        assertEquals("Widder", ((TextView) signs.getChildAt(0)).getText().toString());
        // check takes a view id, so this picks the first sign only because its button has id 0.
        signs.check(0);
        assertEquals(0, PrefManager.getPrefInt("widgetZodiac"));
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // Only the looper is idled here, with no awaitCached, so the widget is expected to switch
        // to the picked sign without waiting for a new fetch.
        assertEquals("Widder", text(widget, R.id.tvZodiacName));
    }

    @Test
    public void nightModeUsesDarkLayout() throws Exception {
        // The widget is still created with the light layout, so the dark background has to come
        // from the provider's own update under the night qualifier.
        RuntimeEnvironment.setQualifiers("+night");
        assertEquals(app.getColor(R.color.widget_dark_bg), ((ColorDrawable) placeWidget().getBackground()).getColor());
    }

    @Test
    public void contentSplitsIntoTitleAndText() {
        WidgetModel_Zodiac.Zodiac zodiac = new WidgetModel_Zodiac.Zodiac();
        zodiac.content = "<p><strong>Titel</strong></p><p>Erste Zeile<br>zweite Zeile</p>";
        assertArrayEquals(new String[]{"Titel", "Erste Zeile\nzweite Zeile"}, zodiac.getContent());
    }
}
