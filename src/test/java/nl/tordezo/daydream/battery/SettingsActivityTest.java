/*
 * Robolectric tests that build SettingsActivity and drive its preference screen as a user would.
 * Each test picks list values directly with choose, presses rows with click, answers the dialog
 * that opens through Views.answerDialog, and then checks stored SharedPreferences values,
 * summaries, enabled state or the next started activity. The start method fills the activity,
 * fragment and preferences fields before every test, and all the helpers rely on them.
 */
package nl.tordezo.daydream.battery;

import static nl.tordezo.daydream.battery.BatteryDreamPreviewTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.tordezo.daydream.battery.activity.SettingsActivity;
import nl.tordezo.daydream.battery.activity.SliderActivity;

/**
 * The launcher activity's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity activity;
    private PreferenceFragment fragment;
    private SharedPreferences preferences;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle(100);
        // The cast needs the activity to have placed a PreferenceFragment in android.R.id.content;
        // any other fragment there fails with a ClassCastException.
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // A PreferenceFragment with its default manager writes to the default SharedPreferences,
        // so the assertions read the same store the screen saves to.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** Clicks the preference's row in the list, as a finger does. */
    private void click(String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compares by identity, because the adapter's items are the Preference objects
            // themselves; a key with no row clicks nothing.
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        idle(100);
    }

    /**
     * Sets the value through setValue without opening the list dialog, so no row click happens
     * here.
     */
    private void choose(String key, String value) {
        ((ListPreference) fragment.findPreference(key)).setValue(value);
    }

    @Test
    public void solidColourPickIsStored() {
        choose("color_type", "solid");
        click("batt_color");
        // The three progresses fill the first three sliders found, which in the stub picker are
        // red, green and blue.
        Views.answerDialog(0x12, 0x34, 0x56);
        // With no alpha slider the colour is forced opaque: 0x12, 0x34 and 0x56 become 0xFF123456.
        assertEquals(0xFF123456, preferences.getInt("batt_color", 0));
    }

    @Test
    public void colourTypeSwitchesTheColourPreference() {
        choose("color_type", "voltage");
        click("batt_color");
        // With the voltage colour type, the colour row starts SliderActivity instead of opening a
        // dialog.
        assertEquals(SliderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        choose("color_type", "random");
        assertFalse(fragment.findPreference("batt_color").isEnabled());
    }

    @Test
    public void listSummaryFollowsTheChoice() {
        choose("animation_type", "fade");
        assertEquals("Fade out, fade in", fragment.findPreference("animation_type").getSummary().toString());
    }

    @Test
    public void sizeSliderStoresItsValueAndSummary() {
        click("batt_scale");
        // The slider is offset by 25: a progress of 125 is stored as 125 + 25 = 150.
        Views.answerDialog(150 - 25);
        assertEquals(150, preferences.getInt("batt_scale", 0));
        assertEquals("Size: 150%", fragment.findPreference("batt_scale").getSummary().toString());
    }
}
