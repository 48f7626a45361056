/*
 * Lists the colour bars kept in the percentages preference and lets the user add, recolour and
 * reset them. onCreate rebuilds each bar from its stored string and falls back to three default
 * bars when nothing is stored. onPause writes every bar back in its toString form, so the
 * preference follows the adapter across pauses. The add button shrinks existing bars to make room
 * before adding one, and the reset button clears the stored set and recreates the activity. The
 * options menu opens BatteryDreamPreview.
 */
package nl.tordezo.daydream.battery.activity;

import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

import nl.tordezo.daydream.battery.R;
import nl.tordezo.daydream.battery.other.PercentageBarAdapter;
import nl.tordezo.daydream.battery.widget.PercentageBar;

/**
 * @file SliderActivity.java
 * 
 * @brief Main screen of this Daydream where the PercentageBar's are listed
 * and can be changed.
 * 
 */
public class SliderActivity extends ListActivity implements
		ColorPickerDialogFragment.ColorPickerDialogListener {

	SharedPreferences preferences;
	private PercentageBarAdapter pbArrayAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_slider);
		
		Button addButton = findViewById(R.id.buttonAdd);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// At 30 bars, adding is refused with a toast.
				if (pbArrayAdapter.getCount() == 30) {
					Toast.makeText(getApplicationContext(),
							R.string.too_many_items, Toast.LENGTH_SHORT).show();
				} else {
					adjustbar(0);
					pbArrayAdapter.addBar(new PercentageBar("99,100,1971890"));
					pbArrayAdapter.notifyDataSetChanged();
				}
			}

			// Make place for new item
			private void adjustbar(int placeToLook) {
				// Cuts 2 from the end of the bar at placeToLook. If that bar's max minus min is
				// under 3, the next bar is shrunk first and this bar's start also moves down by 2.
				// Example: 30 to 100 becomes 30 to 98, while 97 to 98 first shrinks the next bar
				// and then becomes 95 to 96.
				PercentageBar prevBar = pbArrayAdapter.getItem(placeToLook);

				// Check if previous bar has to become smaller
				if (prevBar.max - prevBar.min < 3) {
					adjustbar(placeToLook + 1);
					// Beginning of bar has to move down.
					prevBar.min -= 2;
				}
				// End of bar has to move down
				prevBar.max -= 2;
			}
		});

		Button resetButton = findViewById(R.id.buttonReset);
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor e = preferences.edit();
				e.putStringSet("percentages", new HashSet<String>());
				e.commit();

				// recreate runs onPause, which saves the adapter's bars, so the old adapter is
				// replaced first to keep its bars from being written back over the cleared set.
				pbArrayAdapter = new PercentageBarAdapter(
						getApplicationContext());
				SliderActivity.this.recreate();
			}
		});

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The set returned by getStringSet must not be modified, so it is copied before use.
		Set<String> setPercentages = new HashSet<String>(
				preferences.getStringSet("percentages",
						new HashSet<String>()));
		
		pbArrayAdapter = new PercentageBarAdapter(this);

		for (String setting : setPercentages) {
			pbArrayAdapter.addBar(new PercentageBar(setting));
		}

		// Also reached after a reset, because the stored set is then empty.
		if (setPercentages.size() == 0) {
			pbArrayAdapter.addBar(new PercentageBar("0,14,16711680"));
			pbArrayAdapter.addBar(new PercentageBar("15,29,16776960"));
			pbArrayAdapter.addBar(new PercentageBar("30,100,65280"));
		}
		setListAdapter(pbArrayAdapter);
	}

	/**
	 * @return always true
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings_menu, menu);
		return true;
	}

	/**
	 * Returns true after the preview button has been pressed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.preview:
			Intent intent = new Intent(this, BatteryDreamPreview.class);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Set<String> store = new HashSet<String>();

		for (PercentageBar val : pbArrayAdapter.getAllBars()) {
			store.add(val.toString());
		}

		// commit writes to storage before returning, so the bars are saved by the time onPause
		// ends.
		SharedPreferences.Editor e = preferences.edit();
		e.putStringSet("percentages", store);
		e.commit();
	}

	@Override
	public void onColorSelected(int dialogId, int color) {
		// Modify the color of the PercentageBar bar representing with the ID
		pbArrayAdapter.getItem(dialogId).color = color;
		// dialogId is used as the bar's position in the list, and the refresh redraws the list
		// with the new colour.
		pbArrayAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDialogDismissed(int dialogId) {

	}
}
