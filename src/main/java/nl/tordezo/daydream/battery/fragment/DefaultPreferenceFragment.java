/*
 * Shows the app's preference screen and keeps the summaries of the list preferences and the scale
 * slider in step with the stored values. It also changes what the battery color entry does
 * depending on the chosen color type. The change listener is active only between onResume and
 * onPause. onCreate must run first because the listener uses the cached scale preference.
 */
package nl.tordezo.daydream.battery.fragment;

import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import nl.tordezo.daydream.battery.R;
import nl.tordezo.daydream.battery.activity.SliderActivity;
import nl.tordezo.daydream.battery.widget.SeekBarPreference;

public class DefaultPreferenceFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Keys of entries in the default SharedPreferences; only some of them are read or watched
     * inside this fragment.
     */
    public static final String KEY_ANIMATION_TYPE = "animation_type";
    public static final String KEY_ADAPTIVE_LIGHT = "adaptive_light";
    public static final String KEY_PERCENTAGES = "percentages";

    public static final String KEY_COLOR_TYPE = "color_type";
    public static final String KEY_BATT_COLOR = "batt_color";
    public static final String KEY_BATT_SCALE = "batt_scale";

    public static final String KEY_SHOW_PERCENTAGE = "show_percentage";
    public static final String KEY_SHOW_TIME = "show_time";
    public static final String KEY_FILL_BACKGROUND = "fill_background";
    public static final String KEY_NIGHT_MODE = "night_mode";
    public static final String KEY_NORMAL_BRIGHTNESS_MODE = "normal_brightness_mode";

    /**
     * Passed as the dialog id when the color picker is created.
     */
    private static final int DIALOG = 0;
    
    public static final String KEY_ROTATION_TYPE = "rotation";
    
    private SeekBarPreference scalePreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        // Runs after the XML is inflated, because toggleColorSwitch looks the preferences up by
        // key.
        toggleColorSwitch();

        scalePreference = (SeekBarPreference) findPreference(KEY_BATT_SCALE);
        int val = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(KEY_BATT_SCALE, 100);
        // The summary is slider_summary with "$1" replaced by the stored scale, or by 100 when
        // none is stored; for example, a stored 75 puts "75" in its place.
        scalePreference.setSummary(getString(R.string.slider_summary).replace("$1", val + ""));
    }

    @Override
    public void onResume() {

        super.onResume();
        getPreferenceScreen().getSharedPreferences()
        .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {

        getPreferenceScreen().getSharedPreferences()
        .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {

        // For the three list keys the summary shows the label of the selected entry; each must be
        // a ListPreference in the XML or the cast fails.
        if (key.equals(KEY_ANIMATION_TYPE) ||
                key.equals(KEY_COLOR_TYPE) ||
                key.equals(KEY_ROTATION_TYPE)) {
            ListPreference listPref = (ListPreference) findPreference(key);
            listPref.setSummary(listPref.getEntry());
        }

        if (key.equals(KEY_COLOR_TYPE)) {
            toggleColorSwitch();
        }

        // The scale summary is refreshed on every change, whatever the key, so slider moves are
        // caught without checking for KEY_BATT_SCALE.
        int val = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(KEY_BATT_SCALE, 100);
        scalePreference.setSummary(getString(R.string.slider_summary).replace("$1", val + ""));
        
    }

    private void toggleColorSwitch() {
        ListPreference listPref = (ListPreference) findPreference(KEY_COLOR_TYPE);
        final String solidKey = getString(R.string.color_type_solid);
        final String voltKey = getString(R.string.color_type_voltage);
        
        Preference colorPref = findPreference(KEY_BATT_COLOR);

        // For a solid color the intent is cleared, and a click opens a color picker seeded with
        // the stored color, or with opaque 0xFF1E16B2 when none is stored.
        if (listPref.getValue().equals(solidKey)) {
            colorPref.setIntent(null);
            colorPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    int color = PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .getInt(KEY_BATT_COLOR, 0xFF1E16B2);
                    ColorPickerDialogFragment frag = ColorPickerDialogFragment.newInstance(
                            DIALOG,
                            getActivity().getString(R.string.pref_color_title),
                            null,
                            color, false);
                    frag.show(getActivity().getFragmentManager(), "d");
                    // Returning true marks the click as handled.
                    return true;
                }
            });
            colorPref.setEnabled(true);
        } else if (listPref.getValue().equals(voltKey)) {
            // For voltage the click listener is removed, so a click follows the intent into
            // SliderActivity.
            colorPref.setOnPreferenceClickListener(null);
            Intent intent = new Intent();
            intent.setClassName(getActivity(), SliderActivity.class.getName());
            colorPref.setIntent(intent);
            colorPref.setEnabled(true);
        } else {
            // Any other value only disables the entry and leaves its previous listener or intent
            // in place.
            colorPref.setEnabled(false);
        }

    }


}
