/*
 * Dialog preference storing a whole percentage from 25 to 200. The SeekBar runs from 0 to MAX -
 * MIN, and every conversion adds or subtracts MIN. The label shows the current value with its
 * unit. Only a confirmed dialog whose change listener agrees persists the new value.
 */
package nl.tordezo.daydream.battery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import nl.tordezo.daydream.battery.R;

/**
 * An int preference in percent (100 = normal), chosen with a SeekBar in a dialog and persisted
 * when the dialog is confirmed.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private static final int MIN = 25, MAX = 200, DEFAULT = 100;

	private SeekBar			seekBar;
	private TextView		valueText;
	private int				value = DEFAULT;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(getContext());
		message.setText(R.string.slider_dialog_message);
		valueText = new TextView(getContext());
		seekBar = new SeekBar(getContext());
		// Progress 0 to 175 stands for 25 to 200; for example, a stored 100 shows as progress 75.
		seekBar.setMax(MAX - MIN);
		seekBar.setProgress(value - MIN);
		seekBar.setOnSeekBarChangeListener(this);
		// Called by hand so the label shows the starting value before the user touches the bar.
		onProgressChanged(seekBar, value - MIN, false);
		layout.addView(message);
		layout.addView(valueText);
		layout.addView(seekBar);
		return layout;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		valueText.setText((progress + MIN) + getContext().getString(R.string.slider_unit));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Cancelling, or a change listener that refuses, discards the slider position and keeps
		// the old value.
		int newValue = seekBar.getProgress() + MIN;
		if (positiveResult && callChangeListener(newValue)) {
			value = newValue;
			persistInt(value);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, DEFAULT);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// Restores the saved value or takes the XML default (100 if absent), then writes it back
		// so the key is stored from the start.
		value = restorePersistedValue ? getPersistedInt(DEFAULT) : (Integer) defaultValue;
		persistInt(value);
	}
}
