/*
 * Stand-in for the colour picker dialog of the ColorPickerView library, which no package registry
 * serves. Written here from its callers: a DialogFragment with one slider per colour channel (red,
 * green, blue, and alpha when asked) over a swatch of the colour. OK hands the colour to the
 * Activity that shows it, a ColorPickerDialogListener; closing the dialog reports the dismissal.
 */
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialogFragment extends DialogFragment {
    // Bit positions of red, green, blue and alpha in an ARGB colour
    private static final int[] CHANNEL_SHIFTS = {16, 8, 0, 24};

    private int color;

    public static ColorPickerDialogFragment newInstance(int dialogId, String title,
            String okButtonText, int initialColor, boolean showAlphaSlider) {
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", dialogId);
        args.putString("title", title);
        args.putString("ok", okButtonText);
        args.putInt("color", initialColor);
        args.putBoolean("alpha", showAlphaSlider);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        boolean showAlpha = args.getBoolean("alpha");
        // Without the alpha slider the picked colour is opaque.
        color = showAlpha ? args.getInt("color") : args.getInt("color") | 0xFF000000;

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final View swatch = new View(getActivity());
        swatch.setBackgroundColor(color);
        layout.addView(swatch, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 96));

        for (int i = 0; i < (showAlpha ? 4 : 3); i++) {
            final int shift = CHANNEL_SHIFTS[i];
            SeekBar slider = new SeekBar(getActivity());
            slider.setMax(255);
            slider.setProgress(color >>> shift & 0xFF);
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    color = color & ~(0xFF << shift) | progress << shift;
                    swatch.setBackgroundColor(color);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(slider);
        }

        String ok = args.getString("ok");
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setView(layout)
                .setPositiveButton(ok != null ? ok : getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener().onColorSelected(args.getInt("id"), color);
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            listener().onDialogDismissed(getArguments().getInt("id"));
        }
    }

    private ColorPickerDialogListener listener() {
        return (ColorPickerDialogListener) getActivity();
    }

    public interface ColorPickerDialogListener {
        void onColorSelected(int dialogId, int color);

        void onDialogDismissed(int dialogId);
    }
}
