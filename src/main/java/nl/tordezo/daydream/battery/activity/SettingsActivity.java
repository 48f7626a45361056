/*
 * Launcher activity that shows DefaultPreferenceFragment full screen and receives the fragment's
 * colour picker results, storing the chosen colour under the fragment's batt_color key.
 */
package nl.tordezo.daydream.battery.activity;

import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

import nl.tordezo.daydream.battery.fragment.DefaultPreferenceFragment;

/**
 * @file        SettingsActivity.java
 *
 * @brief       Launcher and dream settings screen showing DefaultPreferenceFragment
 *
 *
 **/
public class SettingsActivity extends Activity implements
		ColorPickerDialogFragment.ColorPickerDialogListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start. After recreation the fragment manager restores the fragment
		// itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new DefaultPreferenceFragment())
					.commit();
		}
	}

	/**
	 * The fragment's colour picker answers here: the colour becomes "batt_color".
	 */
	@Override
	public void onColorSelected(int dialogId, int color) {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt(DefaultPreferenceFragment.KEY_BATT_COLOR, color)
				.apply();
	}

	/**
	 * Dismissing without a choice leaves the stored colour as it was.
	 */
	@Override
	public void onDialogDismissed(int dialogId) {

	}
}
